// Stand-in for the MibeFen engine's ad formats (see com.mibefen.sdk.engine.MibeFen).
package com.mibefen.sdk.engine.adformat

enum class AdFormat { BANNER, INTERSTITIAL }
