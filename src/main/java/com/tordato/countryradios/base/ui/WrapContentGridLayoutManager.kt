package com.tordato.countryradios.base.ui

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.MyApplication
import timber.log.Timber

/**
 * A grid whose lists can change under it without crashing the layout pass: an inconsistent
 * adapter update is logged and the layout is done again on the next pass.
 */
class WrapContentGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {

    constructor(spanCount: Int) : this(MyApplication.instance, spanCount)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Timber.e(e, "Inconsistent list update")
        }
    }

    override fun supportsPredictiveItemAnimations(): Boolean = false
}
