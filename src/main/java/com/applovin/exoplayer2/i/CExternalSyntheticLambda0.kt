/*
 * Each overridden method here serves a different caller and reads the one captured object in its
 * own way. onCommitContent turns committed input-method content into a ContentInfoCompat and
 * passes it to a View. onTypeChanged saves and reports a list/grid switch for a
 * SearchResultsFullFragment. releaseOutputBuffer hands a buffer on to c_2. apply marks cursor rows
 * as dropped events in a SQLiteEventStore. The instance holds no state besides captured, so a
 * method only works when captured has the type that method casts to; any other call fails with
 * ClassCastException.
 */
package com.applovin.exoplayer2.i

import android.app.Application
import android.content.ClipData
import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputContentInfo

import androidx.core.view.ContentInfoCompat
import androidx.core.view.ViewCompat
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat

import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.applovin.exoplayer2.c.i
import com.tordato.countryradios.fragments.SearchResultsFullFragment
import com.tordato.countryradios.screens.common.listingtype.ListingTypeMenuController
import com.tordato.countryradios.screens.search.SearchAdapter
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore

import emisoras.dominicanas.online.radio.R

// Shared holder for several callbacks; each one casts the captured object to the type it needs.
class CExternalSyntheticLambda0(val captured: Any) : InputConnectionCompat.OnCommitContentListener, i.a_2,
    ListingTypeMenuController.OnListTypeChanged, SQLiteEventStore.Function<Cursor, Any?> {

    override fun onCommitContent(contentInfo: InputContentInfoCompat, flags: Int, opts: Bundle?): Boolean {
        var extras = opts
        val view = captured as View
        // The permission request and extras copy only run on API 25 or higher, and only when the
        // lowest bit of flags is set; otherwise opts is passed on unchanged.
        if (Build.VERSION.SDK_INT >= 25 && (flags and 1) != 0) {
            try {
                contentInfo.mImpl.requestPermission()
            } catch (e: Exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                // A failed permission request returns false, so the content is reported as not
                // handled.
                return false
            }
            val inputContentInfo = contentInfo.mImpl.inputContentInfo as InputContentInfo
            // The caller's Bundle is copied rather than changed before the content info is added
            // to it.
            extras = if (extras == null) {
                Bundle()
            } else {
                Bundle(extras)
            }
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo)
        }
        val clip = ClipData(contentInfo.mImpl.description, ClipData.Item(contentInfo.mImpl.contentUri))
        // Both builders get the same clip and the source value 2; only the implementation class
        // depends on the API level.
        val builderCompat31Impl: ContentInfoCompat.BuilderCompat = if (Build.VERSION.SDK_INT >= 31) {
            ContentInfoCompat.BuilderCompat31Impl(clip, 2)
        } else {
            ContentInfoCompat.BuilderCompatImpl(clip, 2)
        }
        builderCompat31Impl.setLinkUri(contentInfo.mImpl.linkUri)
        builderCompat31Impl.setExtras(extras)
        // performReceiveContent returns whatever content the view did not take, so true means
        // every part was consumed.
        return ViewCompat.performReceiveContent(view, builderCompat31Impl.build()) == null
    }

    override fun onTypeChanged(isGridModeEnabled: Boolean) {
        val searchResultsFullFragment = captured as SearchResultsFullFragment
        val searchAdapter: SearchAdapter? = searchResultsFullFragment.adapter
        // The adapter may not exist yet, but the preference, event and analytics calls below still
        // run.
        if (searchAdapter != null) {
            searchAdapter.isGridModeEnabled = isGridModeEnabled
        }
        val application: Application = searchResultsFullFragment.requireActivity().application
        val analyticsManager2: AnalyticsManager2 = searchResultsFullFragment.analyticsManager
        PreferencesHelpers.setBooleanSetting(application, R.string.pref_key_best_list_is_grid, isGridModeEnabled)
        EventsHelper.sendEvent(application, "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED")
        if (isGridModeEnabled) {
            analyticsManager2.clickedListingGrid()
        } else {
            analyticsManager2.clickedListingList()
        }
    }

    override fun releaseOutputBuffer(buffer: i) {
        // Passes captured as c_2 and buffer as k to the static helper; a buffer of another type
        // makes the cast throw.
        c_2.`$r8$lambda$KK0Jj7p_FUymmHT8jgIm46IvSdA`(captured as c_2, buffer as k)
    }

    override fun apply(cursor: Cursor): Any? {
        val sQLiteEventStore = captured as SQLiteEventStore
        while (cursor.moveToNext()) {
            // Column 0 is read as an Int and widened to a Long id, and column 1 is the string
            // passed with it; every remaining row is recorded with MAX_RETRIES_REACHED.
            sQLiteEventStore.recordLogEventDropped(cursor.getInt(0).toLong(), LogEventDropped.Reason.MAX_RETRIES_REACHED, cursor.getString(1))
        }
        // Always returns null; the work is the per-row recording done above.
        return null
    }
}
