/*
 * Clips a RelativeLayout and all its children to a rounded rectangle whose four corner radii come
 * from layout attributes. The constructor resolves the radii once into the eight-value cornerRadii
 * array. Each dispatchDraw builds a path from that array for the current canvas size and clips
 * children to it. Radii are fixed after construction.
 */
package com.garlano.ituner.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Region
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.garlano.itunerlib.ViewStyleables
import emisoras.dominicanas.online.radio.R

open class RoundedCornersRelative(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    /**
     * Eight floats, each corner radius repeated to fill the x and y values that Path.addRoundRect
     * expects.
     */
    val cornerRadii: FloatArray

    init {
        // Drawing goes through a software layer, which the path clipping in dispatchDraw relies
        // on.
        setLayerType(LAYER_TYPE_SOFTWARE, null)

        // Read corner radii from attributes
        var topLeft = 0f
        var topRight = 0f
        var bottomLeft = 0f
        var bottomRight = 0f
        if (attrs != null) {
            val attributes = context.obtainStyledAttributes(attrs, ViewStyleables.roundedCorners, 0, 0)
            // A positive uniform radius at index 2 wins over the per-corner values; for example,
            // 8px makes all four corners 8px. Only when it is 0 or missing are indices 4, 3, 0 and
            // 1 read separately, each defaulting to 0.
            val cornerRadius = attributes.getDimensionPixelSize(2, 0)
            if (cornerRadius > 0) {
                topLeft = cornerRadius.toFloat()
                topRight = topLeft
                bottomLeft = topLeft
                bottomRight = topLeft
            } else {
                topLeft = attributes.getDimensionPixelSize(4, 0).toFloat()
                topRight = attributes.getDimensionPixelSize(3, 0).toFloat()
                bottomLeft = attributes.getDimensionPixelSize(0, 0).toFloat()
                bottomRight = attributes.getDimensionPixelSize(1, 0).toFloat()
            }
            attributes.recycle()
        }

        // RTL
        cornerRadii = if (resources.getBoolean(R.bool.is_rtl)) {
            floatArrayOf(topRight, topRight, topLeft, topLeft, bottomRight, bottomRight, bottomLeft, bottomLeft)
        } else {
            floatArrayOf(topLeft, topLeft, topRight, topRight, bottomLeft, bottomLeft, bottomRight, bottomRight)
        }

    }

    public final override fun dispatchDraw(canvas: Canvas) {
        // The save count is restored in finally, so the clip never leaks into later drawing, even
        // if a child's draw throws.
        val save = canvas.save()
        try {

            val path = Path()
            val rect = RectF(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat())
            path.addRoundRect(rect, cornerRadii, Path.Direction.CW)
            canvas.clipPath(path, Region.Op.INTERSECT)
            super.dispatchDraw(canvas)
        } finally {
            canvas.restoreToCount(save)
        }
    }
}
