/*
 * Tests the favourites reorder screen, reached from the favourites tab's edit button. openReorder
 * syncs content, makes radios 1, 2 and 3 favourites in that order, starts MainActivity and opens
 * the screen. Tests then drag a row with a synthetic touch sequence, delete rows, and either save
 * or cancel, checking the stored order through UserContentRepository. Closing the database makes a
 * save fail, which must show an error toast and keep the reorder screen open.
 */
package com.tordato.countryradios.screens.reorderfavorites

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.media.service2.MediaHost
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.tordato.contentserver.ContentServerRule
import com.tordato.countryradios.awaitMain
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.countryradios.shownTexts
import emisoras.dominicanas.online.radio.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The reorder screen, opened from the favourites tab: drag, delete, save, cancel. */
@RunWith(RobolectricTestRunner::class)
class ReorderFavoritesTest {
    @get:Rule
    val content = ContentServerRule()

    private val users = UserContentRepository()
    private lateinit var activity: MainActivity

    /** The main screen's mini player connects to the media service. */
    @Before
    fun bindMediaService() {
        MediaHost.bindService()
    }

    private val navController get() = activity.navController

    /**
     * Favourite radio ids in their stored order.
     */
    private fun favorites() = users.getFavorites().map { it.objectId }

    private fun rows(): RecyclerView = activity.findViewById(R.id.rv_list)

    /**
     * The first shown text of each attached row, which is the radio's title.
     */
    private fun titles() = (0 until rows().childCount).map { shownTexts(rows().getChildAt(it)).first() }

    /** Favourites 1, 2, 3; the tab, then its edit button. */
    private fun openReorder() {
        content.sync()
        // Toggling in this order sets the starting order 1, 2, 3 that the tests assert and that
        // cancel must keep.
        listOf(1L, 2L, 3L).forEach { users.toggleFavorite(Radio.get(content.app.daoSession, it)) }
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.tab_favorites).performClick()
        awaitMain { activity.findViewById<View?>(R.id.editList)?.isShown == true }
        activity.findViewById<View>(R.id.editList).performClick()
        awaitMain { activity.findViewById<RecyclerView?>(R.id.rv_list)?.childCount == 3 }
    }

    private fun touch(action: Int, y: Float) {
        // Always the first row's handle: x stays on it while y changes, so the drag starts on the
        // handle.
        val handle = rows().getChildAt(0).findViewById<View>(R.id.iv_drag_handle)
        val x = handle.left + handle.width / 2f
        val now = SystemClock.uptimeMillis()
        // Down time and event time are both now; the final 0 is the meta state.
        rows().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
        // Advances the main looper by 20 ms after each event, so the drag handling reacts before
        // the next event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }

    @Test
    fun dragAndDeleteThenSaveStoresTheOrderAndCloses() {
        openReorder()
        assertEquals(listOf("Onda Capital FM", "Bachata Viva 98", "Noticias 24 Horas"), titles())

        // the first row dragged by its handle below the second
        val rowHeight = rows().getChildAt(0).height
        // Starts at the middle of the first row.
        var y = rowHeight / 2f
        touch(MotionEvent.ACTION_DOWN, y)
        // y.also passes the current y and then adds an eighth of a row. With 80 px rows, moves go
        // to 40, 50, …, 150, and the up event lands at 160, two rows down.
        while (y < rowHeight * 1.9f) touch(MotionEvent.ACTION_MOVE, y.also { y += rowHeight / 8f })
        touch(MotionEvent.ACTION_UP, y)
        awaitMain { titles() == listOf("Bachata Viva 98", "Onda Capital FM", "Noticias 24 Horas") }

        // Row 2 is "Noticias 24 Horas". Deleting it leaves radios 2 and 1, the order the save must
        // store.
        rows().getChildAt(2).findViewById<View>(R.id.ib_delete).performClick()
        awaitMain { rows().childCount == 2 }
        activity.findViewById<View>(R.id.save).performClick()
        awaitMain { navController.currentDestination?.id == R.id.tab_favorites }
        assertEquals(listOf(2L, 1L), favorites())
    }

    @Test
    fun cancelKeepsTheFavoritesAndAFailedSaveShowsAnError() {
        openReorder()
        rows().getChildAt(0).findViewById<View>(R.id.ib_delete).performClick()
        // Cancel discards the pending delete, so all three favourites remain in their original
        // order.
        activity.findViewById<View>(R.id.cancel).performClick()
        awaitMain { navController.currentDestination?.id == R.id.tab_favorites }
        assertEquals(listOf(1L, 2L, 3L), favorites())

        activity.findViewById<View>(R.id.editList).performClick()
        awaitMain { activity.findViewById<RecyclerView?>(R.id.rv_list)?.childCount == 3 }
        // With the database closed, the save fails: the error toast appears and navigation stays
        // on the reorder screen.
        content.app.daoSession.database.close()
        activity.findViewById<View>(R.id.save).performClick()
        awaitMain { ShadowToast.getTextOfLatestToast() == "Error while saving favorites" }
        assertEquals(R.id.reorderFavoritesFragment, navController.currentDestination?.id)
    }
}
