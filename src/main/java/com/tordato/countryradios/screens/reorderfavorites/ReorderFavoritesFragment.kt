/*
 * Shows the favorite stations in a vertical list where rows can be dragged to a new order or
 * deleted, and hands the final order plus the deleted ids to the view model on save. The view
 * model's favorites result fills the adapter's mutable list, and drag moves and deletions then
 * edit that same list in place. Deleted ids are collected separately, so saving needs both the
 * current list and that id list. Loading starts once in onCreate, and the observers are registered
 * in onViewCreated for each new view.
 */
package com.tordato.countryradios.screens.reorderfavorites

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.navigation.fragment.NavHostFragment
import com.garlano.android.fragment.observeOnDestroyView
import com.garlano.android.showToastOnMainThread
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.databinding.CrFragmentReorderFavoritesBinding
import java.util.Collections

class ReorderFavoritesFragment : Fragment() {

    private val viewModel: ReorderFavoritesViewModel by viewModels()

    private lateinit var binding: CrFragmentReorderFavoritesBinding
    private var adapter: ReorderFavoritesAdapter? = null

    private var layoutManager: LinearLayoutManager? = null

    /**
     * Built once per fragment instance, so the same helper is reattached to every RecyclerView
     * made in onViewCreated. It allows dragging up and down only, and the swipe directions are 0,
     * which disables swiping and leaves onSwiped with nothing to do.
     */
    private val itemTouchHelper by lazy {
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {

                // onMove runs each time the dragged row passes a neighbour, so each call swaps
                // adjacent slots. For example, dragging from 0 to 2 gives swaps (0,1) then (1,2).
                val fromPosition = viewHolder.bindingAdapterPosition
                val toPosition = target.bindingAdapterPosition

                (recyclerView.adapter as ReorderFavoritesAdapter).let { adapter ->
                    Collections.swap(adapter.mutableItems, fromPosition, toPosition)
                    adapter.notifyItemMoved(fromPosition, toPosition)
                }

                // Returning true tells ItemTouchHelper the move was applied to the data.
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }
        })
    }

    /**
     * Created in onCreate rather than onViewCreated, so deletions made before the view is
     * recreated are kept until save.
     */
    private lateinit var deleteIds: ArrayList<Long>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return CrFragmentReorderFavoritesBinding.inflate(inflater, container, false).apply {
            binding = this
        }.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        deleteIds = ArrayList()
        // Called here so the load runs once per fragment instance, not again on each view
        // recreation.
        viewModel.loadFavorites()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        binding.cancel.setOnClickListener {
            viewModel.mutableUiEvent.postValue(ReorderFavoritesViewModel.UiEvent.CloseScreen)
        }

        binding.save.setOnClickListener {
            // toList sends a snapshot, so later drags cannot change what was passed to save. If
            // the adapter is null, nothing is saved.
            adapter?.mutableItems?.toList()?.let { stations ->
                viewModel.saveFavorites(
                    deleteIds = deleteIds,
                    stations = stations
                )
            }
        }

        adapter = ReorderFavoritesAdapter(
            requireContext(),
            object : ReorderFavoritesAdapter.UserActions {

                override fun onDelete(position: Int, stationId: Long) {
                    // The id is recorded before the row is removed, so the save can still delete a
                    // station that is no longer in the list.
                    deleteIds.add(stationId)
                    adapter?.apply {
                        this.mutableItems.removeAt(position)
                        this.notifyItemRemoved(position)
                    }
                }

                override fun onDragStart(holder: ReorderFavoritesAdapter.ViewHolder) {
                    // Starts a drag of the given row through the shared helper.
                    itemTouchHelper.startDrag(holder)
                }
            }
        )

        // Release the adapter together with the fragment's view
        observeOnDestroyView {
            adapter = null
        }

        layoutManager = LinearLayoutManager(
            /* context = */ context,
            /* orientation = */ RecyclerView.VERTICAL,
            /* reverseLayout = */ false
        )

        with(binding.rvList) {
            this.adapter = this@ReorderFavoritesFragment.adapter
            this.layoutManager = this@ReorderFavoritesFragment.layoutManager
        }

        itemTouchHelper.attachToRecyclerView(binding.rvList)

        viewModel.favorites.observe(viewLifecycleOwner) { favorites ->
            adapter?.let { adapter ->
                when (favorites) {
                    is AppAsyncRequest.Loading -> {}

                    is AppAsyncRequest.Success -> {
                        adapter.apply {
                            // The data is copied into a new ArrayList so in-place swaps and
                            // removals never touch the list in the view model's result. The
                            // location is read again each time data arrives, and a full refresh is
                            // used because the whole list is replaced.
                            this.mutableItems = ArrayList(favorites.data)
                            this.location = this.getLocation.invoke()
                            this.notifyDataSetChanged()
                        }
                    }

                    is AppAsyncRequest.Failed -> {
                        adapter.apply {
                            // On failure the list is emptied, so saving afterwards sends no
                            // stations.
                            this.mutableItems = ArrayList(emptyList())
                            this.location = this.getLocation.invoke()
                            this.notifyDataSetChanged()
                        }
                    }
                }
            }
        }

        viewModel.uiEvent.observe(viewLifecycleOwner) { event ->
            when (event) {
                ReorderFavoritesViewModel.UiEvent.CloseScreen -> {
                    NavHostFragment.findNavController(this).navigateUp()
                }

                is ReorderFavoritesViewModel.UiEvent.SaveError -> {
                    // Only a toast is shown, and the screen stays open.
                    showToastOnMainThread("Error while saving favorites")
                }
            }
        }
    }
}
