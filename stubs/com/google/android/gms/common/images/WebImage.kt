// Stand-in for play-services-base's WebImage: an image by its address.
package com.google.android.gms.common.images

import android.net.Uri

class WebImage(val url: Uri)
