/*
 * A two-button toggle between list and grid display, where useGrid holds the choice and each
 * button's selected state mirrors it. A button click sets useGrid, refreshes both buttons and
 * always notifies the listener. changeState and its aliases notify only when asked to. The single
 * listener can be set through either the setter method or the onListTypeSelected property.
 */
package com.tordato.countryradios.base.customviews

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.garlano.android.inflater
import com.tordato.countryradios.databinding.CrIncludeListFormatAlternativeBinding
import emisoras.dominicanas.online.radio.R

class ListingTypeAlternativeView : LinearLayout {
    private val binding: CrIncludeListFormatAlternativeBinding
    var useGrid: Boolean = false
        private set
    private var selectedListener: OnListTypeSelected? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs, 0, 0) {
        context.inflater.inflate(R.layout.cr_include_list_format_alternative, this, true)
        // Binding to this view works because inflate has already attached the layout here, and it
        // must exist before updateLayout runs.
        binding = CrIncludeListFormatAlternativeBinding.bind(this)
        // Shows the initial list state without notifying, since no listener can be set yet.
        updateLayout()
        binding.ibListingTypeList.setOnClickListener {
            useGrid = false
            updateLayout()
            selectedListener?.onTypeSelected(useGrid)
        }
        binding.ibListingTypeGrid.setOnClickListener {
            useGrid = true
            updateLayout()
            selectedListener?.onTypeSelected(useGrid)
        }
    }

    fun changeState(useGrid: Boolean, notifyListener: Boolean) {
        this.useGrid = useGrid
        updateLayout(notifyListener)
    }

    /**
     * Defaults to no notification, so the click handlers, which notify on their own, do not call
     * the listener twice.
     */
    private fun updateLayout(notifyListener: Boolean = false) {
        binding.ibListingTypeList.isSelected = !useGrid
        binding.ibListingTypeGrid.isSelected = useGrid

        if (notifyListener) {
            selectedListener?.onTypeSelected(useGrid)
        }
    }

    override fun setEnabled(enabled: Boolean) {
        binding.ibListingTypeList.isEnabled = enabled
        binding.ibListingTypeGrid.isEnabled = enabled
        super.setEnabled(enabled)
    }

    fun setOnListTypeSelected(selectedListener: OnListTypeSelected?) {
        this.selectedListener = selectedListener
    }

    var onListTypeSelected: OnListTypeSelected?
        get() = selectedListener
        /**
         * The JvmName keeps this setter from clashing on the JVM with setOnListTypeSelected, which
         * has the same signature.
         */
        @JvmName("assignOnListTypeSelected") set(value) = setOnListTypeSelected(value)

    /** The same as [changeState]. */
    fun setGrid(useGrid: Boolean, notifyListener: Boolean) = changeState(useGrid, notifyListener)

    /** The same as [changeState]. */
    fun setGridSelected(useGrid: Boolean, notifyListener: Boolean) = changeState(useGrid, notifyListener)

    fun interface OnListTypeSelected {
        fun onTypeSelected(gridType: Boolean)
    }
}
