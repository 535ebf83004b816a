package com.tordato.picasso.transformations

import android.graphics.Bitmap
import com.squareup.picasso.Transformation

/**
 * Blurs an image to [width] x [height] (the source's size when not given): shrunk to an eighth
 * and smoothly scaled back up.
 */
class BlurTransformation(private val width: Int, private val height: Int) : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        val w = if (width > 0) width else source.width
        val h = if (height > 0) height else source.height
        val small = Bitmap.createScaledBitmap(source, maxOf(1, w / 8), maxOf(1, h / 8), true)
        val blurred = Bitmap.createScaledBitmap(small, w, h, true)
        if (small !== source && small !== blurred) small.recycle()
        if (blurred !== source) source.recycle()
        return blurred
    }

    override fun key() = "blur(${width}x$height)"
}
