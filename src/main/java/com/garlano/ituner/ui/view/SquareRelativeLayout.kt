/*
 * Sets its height from its measured width: onMeasure scales the width by ratio and passes an exact
 * height spec to RelativeLayout.
 */
package com.garlano.ituner.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

/** A RelativeLayout whose height is its width times [setRatio]'s ratio (1: square). */
class SquareRelativeLayout(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {
    private var ratio = 1f

    fun setRatio(ratio: Float) {
        this.ratio = ratio
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Width 300 with ratio 0.5 gives an exact height of 150; the parent's own height spec is
        // ignored.
        val height = (View.MeasureSpec.getSize(widthMeasureSpec) * ratio).toInt()
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    }
}
