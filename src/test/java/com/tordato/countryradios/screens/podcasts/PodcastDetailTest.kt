/*
 * Drives the podcast detail screen under Robolectric. Each test starts a fresh MainActivity,
 * navigates to the screen with a Podcast argument through the main graph's global action, and
 * reads the result through the screen's view binding. Episodes and descriptions come from the
 * ContentServerRule; one test stops its server to make a load fail. The media service is bound
 * before each test, so the playback test can attach a MediaControllerCompat to its session and
 * compare playback state and metadata with the row highlight. MediaHost's session, controller and
 * transport-control shadows are installed for the whole class.
 */
package com.tordato.countryradios.screens.podcasts

import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.navigation.findNavController
import com.garlano.ituner.media.service2.MediaHost
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.session.MediaMetadataUtils
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.tordato.contentserver.ContentServerRule
import com.tordato.countryradios.CrNavGraphMainDirections
import com.tordato.countryradios.awaitMain
import com.tordato.countryradios.databinding.CrFragmentPodcastDetailBinding
import com.tordato.countryradios.screens.main.MainActivity
import emisoras.dominicanas.online.radio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MediaHost.LocalSession::class, MediaHost.LocalController::class, MediaHost.LocalTransportControls::class])
class PodcastDetailTest {
    @get:Rule
    val content = ContentServerRule()

    private val app get() = content.app
    private lateinit var service: MediaService2

    @Before
    fun bindMediaService() {
        service = MediaHost.bindService()
    }

    /** Opens the podcast through the main graph's global action, as the app's screens do. */
    private fun open(podcast: Podcast): Pair<PodcastDetailFragment, CrFragmentPodcastDetailBinding> {
        // Each call builds a new activity, so a test that opens the screen twice gets two separate
        // activities and bindings.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findNavController(R.id.nav_host_fragment).navigate(CrNavGraphMainDirections.actionToPodcastDetailFragment(podcast))
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        // Navigation commits asynchronously, so the primary navigation fragment and its view exist
        // only after the main looper has run. The cast on the next line depends on this wait.
        awaitMain { host.childFragmentManager.primaryNavigationFragment?.view != null }
        val fragment = host.childFragmentManager.primaryNavigationFragment as PodcastDetailFragment
        // Binds to the fragment's existing view instead of inflating a new one, so the binding
        // reads the same views the fragment updates.
        return fragment to CrFragmentPodcastDetailBinding.bind(fragment.requireView())
    }

    /**
     * Null while the RecyclerView has no laid-out holder for that adapter position, so the tests
     * can use it as a sign that rows have not loaded yet.
     */
    private fun CrFragmentPodcastDetailBinding.row(position: Int) = rvEpisodes.findViewHolderForAdapterPosition(position)?.itemView

    /**
     * Null while tvMessage is not shown, either itself or through a hidden ancestor. "message() !=
     * null" therefore means the screen has settled on an empty or error state.
     */
    private fun CrFragmentPodcastDetailBinding.message() = tvMessage.text.toString().takeIf { tvMessage.isShown }

    @Test
    fun showsThePodcastWithItsDescriptionAndEpisodesFromTheContentServer() {
        // A real 4x4 PNG on disk gives Picasso a file URI it can decode, so ivPodcastIcon can end
        // with a non-null drawable.
        val image = File.createTempFile("podcast", ".png").apply {
            ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", this)
        }
        val (_, views) = open(Podcast(501, "Historias del Caribe", null, "Ana Rosario", image.toURI().toString()))
        // Picasso hands its results to the screen in batches every 200 ms: let the clock run
        awaitMain { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); views.row(1) != null && views.ivPodcastIcon.drawable != null }
        assertEquals("Historias del Caribe", views.toolbar.title)
        assertEquals("Stories and history of the Caribbean islands.", views.tvPodcastDescription.text.toString())
        // Podcast 501 has two episodes on the content server; row(1) is the second one, whose
        // title is checked next.
        assertEquals(2, views.rvEpisodes.adapter!!.itemCount)
        assertEquals("Sugar and salt", views.row(1)!!.findViewById<TextView>(R.id.tv_episode_title).text)
        // Pairs the message and the progress bar so one assertion checks both: no message is shown
        // and loading has finished.
        assertEquals(null to View.GONE, views.message() to views.pbLoading.visibility)
    }

    @Test
    fun aPodcastWithoutEpisodesShowsTheEmptyMessage() {
        // The Podcast has a null description, so the text asserted below must come from the
        // server's data for 504, which has no episodes.
        val (_, views) = open(Podcast(504, "Voces Nuevas", null, "Rosa Vega", null))
        awaitMain { views.message() != null }
        assertEquals(app.getString(R.string.TRANS_PODCASTS_EPISODES_EMPTY), views.message())
        assertEquals("A first season is on its way.", views.tvPodcastDescription.text.toString())
    }

    @Test
    fun anUnknownPodcastOrAFailedLoadShowsTheErrorText() {
        // Id 599 is unknown to the content server, and the screen shows the same network error
        // text as for the failed connection tested next.
        val (_, unknown) = open(Podcast(599, "Sin Nombre", "Stories.", null, null))
        awaitMain { unknown.message() != null }
        assertEquals(app.getString(R.string.TRANS_NETWORK_ERROR), unknown.message())

        // With the server stopped, even podcast 501, which loads in the first test, fails and
        // leaves the progress bar hidden.
        content.server.stop()
        val (_, views) = open(Podcast(501, "Historias del Caribe", "Stories.", null, null))
        awaitMain { views.message() != null }
        assertEquals(app.getString(R.string.TRANS_NETWORK_ERROR), views.message())
        assertEquals(View.GONE, views.pbLoading.visibility)
    }

    @Test
    fun theFavouriteIconShowsAndTogglesThePodcastsFavourite() {
        val podcast = Podcast(502, "Merengue Masters", null, "Luis Peralta", null)
        // The podcast is made a favourite before the screen opens, so the menu icon must start
        // filled; one toggle from the menu then clears it.
        UserContentRepository().toggleFavorite(podcast)
        val (_, views) = open(podcast)
        val item = views.toolbar.menu.findItem(R.id.action_favorite)
        assertEquals(R.drawable.cr_grid_action_favorite_filled, shadowOf(item.icon).createdFromResId)

        // Runs the menu item's action as a tap would; afterwards both the repository and the icon
        // must show the removal.
        views.toolbar.menu.performIdentifierAction(R.id.action_favorite, 0)
        assertFalse(UserContentRepository().isFavorite(podcast))
        assertEquals(R.drawable.cr_grid_action_favorite, shadowOf(item.icon).createdFromResId)
    }

    @Test
    fun tappingAnEpisodePlaysItThroughTheMediaServiceAndTheHighlightFollowsThePlayingEpisode() {
        // Runs before the screen opens and covers every episode the repository returns for 501, so
        // whichever row is played has already had its stream URL passed to MediaHost.stream.
        PodcastsRepository.getEpisodes(501)!!.forEach { MediaHost.stream(it.streamUrl) }
        // The controller sits on the service's own session, so it sees what the screen's taps
        // start and can send commands to the same player.
        val controller = MediaControllerCompat(app, service.sessionToken!!)
        val (fragment, views) = open(Podcast(501, "Historias del Caribe", null, "Ana Rosario", null))
        // Both conditions are awaited: a tapped row and a fragment media controller to send the
        // play request through.
        awaitMain { views.row(1) != null && fragment.mediaBrowserConnection?.mediaController != null }

        views.row(1)!!.performClick()
        awaitMain { controller.playbackState?.state == PlaybackStateCompat.STATE_PLAYING && views.row(1)!!.isActivated }
        // Row 1 is episode 5012 of podcast 501, so the session id built from the controller's
        // metadata reads "episode:501:5012".
        assertEquals("episode:501:5012", MediaMetadataUtils.fromMetadataToId(controller.metadata)?.toMediaSessionId())
        assertFalse(views.row(0)!!.isActivated)

        // This play comes from the controller, not the screen. The highlight must still follow the
        // session: row 0 (5011) becomes activated and row 1 is cleared.
        controller.transportControls.playFromMediaId("episode:501:5011", null)
        awaitMain { views.row(0)!!.isActivated && !views.row(1)!!.isActivated && controller.playbackState?.state == PlaybackStateCompat.STATE_PLAYING }

        // The check is a position of at least 5000 ms after the seek, since playback may move past
        // 5000 before the state is read.
        controller.transportControls.seekTo(5000)
        awaitMain { controller.playbackState!!.position >= 5000L }
    }
}
