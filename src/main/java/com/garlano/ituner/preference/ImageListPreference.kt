package com.garlano.ituner.preference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.ListPreference

/** A list preference whose entries each show an image (an address or path Picasso loads). */
open class ImageListPreference(context: Context, attrs: AttributeSet?) : ListPreference(context, attrs) {

    internal var entryImages: Array<out CharSequence?> = emptyArray()

    fun setEntryImages(images: Array<out CharSequence?>) {
        entryImages = images
    }
}
