/*
 * Binds the reorder screen's favourites to rows built from a view binding, and sends delete taps
 * and drag-handle touches back to the screen through UserActions. The screen owns the order: it
 * edits mutableItems itself and then notifies the adapter. Each row's subtitle is worked out while
 * binding, from the radio's city in the local database and, when location is set, the
 * straight-line distance to that city.
 */
package com.tordato.countryradios.screens.reorderfavorites

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.MyApplication
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.squareup.picasso.Picasso
import com.tordato.countryradios.databinding.CrItemReorderFavoriteBinding
import emisoras.dominicanas.online.radio.R
import kotlin.math.roundToInt

/**
 * The favourites being reordered: a drag handle, the item, its city (with the distance when the
 * user's [location] is known) and a delete button.
 */
class ReorderFavoritesAdapter(
    private val context: Context,
    private val userActions: UserActions,
) : RecyclerView.Adapter<ReorderFavoritesAdapter.ViewHolder>() {

    interface UserActions {
        fun onDelete(position: Int, stationId: Long)
        fun onDragStart(holder: ViewHolder)
    }

    /** The rows in their shown order; the screen edits it and then notifies. */
    var mutableItems: MutableList<UserSelectable> = ArrayList()

    /**
     * While this is null, the subtitle shows just the city name; set it and rebind to show
     * distances.
     */
    var location: Location? = null

    val getLocation: () -> Location? = { GetLastLocationAny(context) }

    class ViewHolder(val binding: CrItemReorderFavoriteBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount(): Int = mutableItems.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(CrItemReorderFavoriteBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mutableItems[position]
        with(holder.binding) {
            tvTitle.text = item.title
            val subtitle = subtitle(item)
            tvSubtitle.text = subtitle
            tvSubtitle.isVisible = subtitle != null
            Picasso.get().load(item.imageURL?.ifBlank { null }).placeholder(R.drawable.mytuner_vec_placeholder_stations).into(ivImage)
            ibDelete.setOnClickListener {
                // The position is read at tap time, not bind time, because rows move while
                // reordering; NO_POSITION, which a row being removed can report, is ignored.
                val at = holder.bindingAdapterPosition
                if (at != RecyclerView.NO_POSITION) userActions.onDelete(at, mutableItems[at].objectId)
            }
            // Only the first touch on the handle starts a drag, and returning false leaves the
            // event to the view.
            ivDragHandle.setOnTouchListener { _, event ->
                if (event.actionMasked == MotionEvent.ACTION_DOWN) userActions.onDragStart(holder)
                false
            }
        }
    }

    private fun subtitle(item: UserSelectable): String? {
        // Only radios have a city; other items, and radios whose city is not found, get no
        // subtitle, which hides the view.
        val radio = item as? Radio ?: return null
        val city = MyApplication.instance.daoSession.cityDao.load(radio.city) ?: return null
        val here = location ?: return city.name
        val meters = FloatArray(1)
        Location.distanceBetween(here.latitude, here.longitude, city.latitude, city.longitude, meters)
        // distanceBetween writes metres into meters[0], which are rounded to kilometres: for
        // example, 12499 m shows as 12 km and 12500 m as 13 km.
        return context.getString(R.string.TRANS_REORDER_CITY_DISTANCE, city.name, (meters[0] / 1000).roundToInt())
    }
}
