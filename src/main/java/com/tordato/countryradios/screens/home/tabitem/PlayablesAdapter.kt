/*
 * Adapts the home tab adapter to UserSelectable rows. A row tap goes to onItemClickListener, the
 * adapter toggles favourites itself, and each created row is sized from the dp settings given at
 * construction. The grid switch passes straight through to the base adapter's isGridModeEnabled.
 */
package com.tordato.countryradios.screens.home.tabitem

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.squareup.picasso.Picasso
import com.tordato.countryradios.CountryRadiosApplication

/**
 * The world lists' rows: the home tab's rows with a plain click listener, spaced by
 * [gridItemSpacingDp], and cells [gridItemWidthDp] wide when the grid is width based.
 */
class PlayablesAdapter(
    override val placeholder: Drawable?,
    spanCount: Int,
    private val isWidthBasedGrid: Boolean,
    private val gridItemWidthDp: Int,
    private val gridItemSpacingDp: Int,
) : HomeTabItemAdapter<UserSelectable>(spanCount) {

    var onItemClickListener: ((UserSelectable) -> Unit)? = null

    var isGridPresentationEnabled: Boolean
        get() = isGridModeEnabled
        set(value) {
            isGridModeEnabled = value
        }

    init {
        // Replaces the base listener once, at construction. A long click does nothing.
        onItemActionListener = object : OnItemActionListener<UserSelectable> {
            override fun onItemClicked(item: UserSelectable) {
                onItemClickListener?.invoke(item)
            }

            override fun onItemLongClicked() {}

            override fun onFavoriteClicked(item: UserSelectable) {
                // The goal event is sent only when toggleFavorite returns true, but all views are
                // redrawn in either case.
                if (UserContentRepository().toggleFavorite(item)) {
                    CountryRadiosApplication.instance.facebookGoalEvents.addedRadioToFavorites()
                }
                updateAllViews()
            }
        }
    }

    /** Drops the rows' pending image loads. */
    fun resetImageHandler(context: Context) = Picasso.get().cancelTag(this)

    override fun getContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        super.getContentViewHolder(parent, viewType).also { holder ->
            val density = parent.resources.displayMetrics.density
            // Each side gets half the spacing, so two neighbouring rows end up a full spacing
            // apart. For example, 8 dp at density 2.0 gives 8 px per side and 16 px between rows.
            val padding = (gridItemSpacingDp * density / 2).toInt()
            holder.itemView.setPadding(padding, padding, padding, padding)
            // Only GRID cells in a width-based grid get a fixed width; for example, 100 dp at
            // density 2.75 is 275 px. Other view types keep their layout's width.
            if (isWidthBasedGrid && viewType == GRID) holder.itemView.layoutParams.width = (gridItemWidthDp * density).toInt()
        }
}
