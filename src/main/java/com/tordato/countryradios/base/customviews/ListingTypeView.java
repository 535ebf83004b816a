/*
 * A two-button toggle between list and grid listing, built as a FrameLayout that inflates its own
 * layout and keeps both buttons in a ListingTypeBinding. The constructor wires a
 * ListingTypeClickListener to each button. setListMode switches which button is visible and
 * selected, and can report the new mode to the listener registered through setOnListTypeSelected.
 * setEnabled passes the enabled flag on to both buttons.
 */
package com.tordato.countryradios.base.customviews;

import D7.ListingTypeClickListener;
import D7.OnListTypeSelectedListener;

import K7.ListingTypeBinding;

import U9.ViewBindings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import emisoras.dominicanas.online.radio.R;

public final class ListingTypeView extends FrameLayout {
    public static final int DEFAULT_MODE = 0;
    public final ListingTypeBinding binding;
    public OnListTypeSelectedListener listener;
    public boolean listMode;

    public ListingTypeView(Context context, AttributeSet attrs) {
        super(context, attrs, 0, 0);
        LayoutInflater.from(context).inflate(R.layout.cr_include_list_format, this);
        // i2 holds the ID currently being looked up, so the exception below names whichever of the
        // two buttons was not found.
        int i2 = R.id.ib_listing_type_grid;
        View view = ViewBindings.findChildViewById(R.id.ib_listing_type_grid, this);
        if (view != null) {
            i2 = R.id.ib_listing_type_list;
            View view2 = ViewBindings.findChildViewById(R.id.ib_listing_type_list, this);
            if (view2 != null) {
                ListingTypeBinding binding = new ListingTypeBinding(this, (ImageButton) view, (ImageButton) view2);
                this.binding = binding;
                // listMode is still false here, so the list button starts visible and selected.
                // Passing false means no listener is called, and none could be registered yet
                // anyway.
                setListMode(this.listMode, false);
                binding.ibListingTypeList.setOnClickListener(new ListingTypeClickListener(this, 0));
                binding.ibListingTypeGrid.setOnClickListener(new ListingTypeClickListener(this, 1));
                return;
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(getResources().getResourceName(i2)));
    }

    /**
     * With z true, the list button becomes INVISIBLE (4, which still takes space) and unselected,
     * while the grid button becomes VISIBLE (0) and selected; z false mirrors this. The listener
     * is told only when shouldNotifyListener is true and a listener is registered.
     */
    public final void setListMode(boolean z, boolean shouldNotifyListener) {
        this.listMode = z;
        ListingTypeBinding binding = this.binding;
        if (z) {
            binding.ibListingTypeList.setSelected(false);
            ImageButton imageButton = binding.ibListingTypeList;
            imageButton.setVisibility(4);
            ImageButton imageButton2 = binding.ibListingTypeGrid;
            imageButton2.setSelected(true);
            imageButton2.setVisibility(0);
        } else {
            binding.ibListingTypeList.setSelected(true);
            ImageButton imageButton3 = binding.ibListingTypeList;
            imageButton3.setVisibility(0);
            ImageButton imageButton4 = binding.ibListingTypeGrid;
            imageButton4.setSelected(false);
            imageButton4.setVisibility(4);
        }
        if (shouldNotifyListener) {
            OnListTypeSelectedListener listener = this.listener;
            if (listener != null) {
                listener.onListTypeSelected(this.listMode);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        ListingTypeBinding binding = this.binding;
        binding.ibListingTypeList.setEnabled(enabled);
        binding.ibListingTypeGrid.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    public final void setOnListTypeSelected(OnListTypeSelectedListener listener3) {
        this.listener = listener3;
    }
}
