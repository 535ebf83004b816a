package com.garlano.ituner.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Region
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.garlano.itunerlib.ViewStyleables

/**
 * Image view that is measured from one dimension only, for both axes, and that clips its drawing
 * to a rectangle with one uniform corner radius. Both the radius and the chosen dimension come
 * from layout attributes read once in the constructor. onMeasure uses dimensionToUse, and
 * onDraw and dispatchDraw use cornerRadius.
 */
class SquareImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    val cornerRadius: Float
    var dimensionToUse: Int

    init {
        // A software layer is used so the path clips in onDraw and dispatchDraw apply.
        setLayerType(LAYER_TYPE_SOFTWARE, null)

        // Read corner radius from attributes
        cornerRadius = if (attrs != null) {
            val attributes = context.obtainStyledAttributes(attrs, ViewStyleables.roundedCorners, 0, 0)
            val cornerRadius = attributes.getDimensionPixelSize(2, 0)
            attributes.recycle()
            cornerRadius.toFloat()
        } else {
            0f
        }
        val attributes = context.obtainStyledAttributes(attrs, ViewStyleables.squareImageView, 0, 0)
        // 1 selects the height; 0, the default, and any other value select the width.
        dimensionToUse = attributes.getInt(1, 0)
        attributes.recycle()
    }

    public final override fun dispatchDraw(canvas: Canvas) = drawClipped(canvas) { super.dispatchDraw(canvas) }

    override fun onDraw(canvas: Canvas) = drawClipped(canvas) { super.onDraw(canvas) }

    /** Runs [draw] with the canvas clipped to the rounded rectangle of [cornerRadius]. */
    private inline fun drawClipped(canvas: Canvas, draw: () -> Unit) {
        val save = canvas.save()
        try {
            val path = Path()
            val rect = RectF(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat())
            path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW)
            canvas.clipPath(path, Region.Op.INTERSECT)
            canvas.clipPath(path)
            draw()
        } finally {
            canvas.restoreToCount(save)
        }
    }

    /**
     * Passing one measure spec for both axes asks for a square. For example, with dimensionToUse 1
     * and a height spec of exactly 120px, the width gets the same 120px constraint.
     */
    public final override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (dimensionToUse == 1) {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec)
        } else {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec)
        }
    }
}
