/*
 * Shows a compact player bar that follows the media controller's metadata and playback state, with
 * play, favorite, more and ads/equalizer buttons. onCreateView builds the binding, and
 * onViewCreated creates a PlayerController with a callback and wires the click listeners. onStart
 * and onStop connect and disconnect that controller and register and unregister a broadcast
 * receiver. updatePlayerView runs from onStart and onResume. It reads metadata and state from the
 * media controller and falls back to the application's current-station LiveData when there is no
 * metadata. It then sets the Lottie animations, icons and texts, and hides the whole bar when no
 * track is found.
 */
package com.tordato.countryradios.common.miniplayer;

import A2.PlayerMediaController;

import A8.WeakCallback;

import Ac.FavoriteClickListener;

import E4.AdsStatus;

import E9.AnimationEndAction;

import G2.MediaAction;

import I7.MiniPlayerActionListener;
import I7.MiniPlayerBinding;
import I7.MiniPlayerSource;

import J9.PlayerController;

import K7.MiniPlayerViews;

import P3.PlayerAppContainer;

import Q4.StationModel;

import S4.BroadcastRegistrar;

import U3.PlayerSession;

import U9.ViewBindings;

import Vh.AppLogger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;

import com.airbnb.lottie.LottieAnimationView;
import com.tordato.countryradios.CountryRadiosApplication;
import com.tordato.countryradios.screens.player.SlidingPlayerActivity;
import com.facebook.internal.d_2;
import com.facebook.internal.x_2;
import com.squareup.picasso.Picasso;

import dd.AdsConfig;

import emisoras.dominicanas.online.radio.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ng.LazyValue;

import og.CollectionUtils;

import ua.TransitionUtils;

import v4.TrackInfo;

import y4.FavoriteChecker;

public final class MiniPlayerFragment extends Fragment {
    /**
     * Set in onCreateView and null before that, which updatePlayerView checks for.
     */
    public MiniPlayerBinding binding;
    /**
     * Created in onViewCreated. onStart, onStop and getMediaController dereference it, so they
     * rely on the view having been created first.
     */
    public PlayerController playerController;
    public final LiveData appLiveData;
    /**
     * Gives the FavoriteChecker that updatePlayerView uses to pick the favorite icon for the shown
     * track.
     */
    public final LazyValue favoriteLazy;
    /**
     * Registered with the host activity in onStart and unregistered in onStop.
     */
    public final d_2 broadcastReceiver;

    public MiniPlayerFragment() {
        MiniPlayerSource source = MiniPlayerSource.INSTANCE;
        favoriteLazy = new LazyValue(source);
        broadcastReceiver = new d_2(this, 3);
        CountryRadiosApplication app = CountryRadiosApplication.instance;
        // The application's currentStation LiveData, read by updatePlayerView only when the media
        // controller gives no metadata.
        appLiveData = (app == null ? null : app).currentStation;
    }

    /**
     * Logs locally and sends OPENED_PLAYER_DETAIL through the session's analytics before starting
     * SlidingPlayerActivity from the host activity.
     */
    public final void openPlayerDetail() {
        Activity activity = requireActivity();
        PlayerSession pt = ((PlayerAppContainer) activity.getApplication()).playerSession;
        if (pt == null) {
            pt = null;
        }
        pt.getClass();
        AppLogger.instance.log("openedPlayerDetail()");
        ViewBindings.logEvent(null, "OPENED_PLAYER_DETAIL", pt.analytics);
        Uri playerUri = SlidingPlayerActivity.playerUri;
        startActivity(new Intent(activity, SlidingPlayerActivity.class));
    }

    /**
     * Static, so it needs only a binding to update the icon; it does nothing when the binding has
     * no views.
     */
    public static void setFavoriteIcon(MiniPlayerBinding binding, boolean isFav) {
        MiniPlayerViews views = binding.views;
        if (views != null) {
            int icon = isFav ? R.drawable.icon_player_favorite_yes_v2 : R.drawable.icon_player_favorite_no_v2;
            ((android.widget.ImageButton) views.ibIconFav).setImageResource(icon);
        }
    }

    /**
     * A null result makes updatePlayerView treat both metadata and playback state as absent.
     */
    public final PlayerMediaController getMediaController() {
        PlayerController c = playerController;
        return (PlayerMediaController)(c == null ? null : c).mediaController;
    }

    public final void updatePlayerView() {
        MiniPlayerBinding binding = this.binding;
        if (binding == null) {
            return;
        }
        PlayerMediaController mediaController = getMediaController();
        MediaMetadataCompat metadata = mediaController == null ? null : mediaController.getMetadata();
        // When metadata is present, track is built from the display title, subtitle and icon URI.
        // Without metadata, track stays null and the station fallback below is tried.
        TrackInfo track = metadata == null ? null : new TrackInfo(x_2.r(metadata), metadata.d("android.media.metadata.DISPLAY_TITLE"), metadata.d("android.media.metadata.DISPLAY_SUBTITLE"), metadata.d("android.media.metadata.DISPLAY_ICON_URI"));
        StationModel station;
        if (track == null) {
            // Fall back to the station held by the application
            station = (StationModel) appLiveData.getValue();
            // If the LiveData also has no value, track stays null and the bar is hidden at the
            // end.
            track = station == null ? null : x_2.U(station, null);
        }
        boolean isPlaying;
        Integer state;
        PlaybackStateCompat playbackState;
        // state stays null when there is no controller or no playback state. A null state falls
        // through every branch below without touching the animations.
        if (mediaController != null && (playbackState = mediaController.getPlaybackState()) != null) {
            state = playbackState.b;
        } else {
            state = null;
        }
        boolean playSignalReceived = true;
        MediaAction playOption = MediaAction.PLAY_OPTION;
        MiniPlayerViews views = binding.views;
        // Branches on PlaybackStateCompat codes: 8 connecting, 3 playing, 7 error, and 2 paused or
        // 1 stopped. The other listed codes (buffering, fast-forwarding, none, rewinding,
        // skipping) and any other value leave the animations as they are.
        if (state == null || state != 8) {
            if (state == null || state != 3) {
                if (state == null || state != 7) {
                    if ((state == null || state != 2) && (state == null || state != 1)) {
                        if ((state == null || state != 6) && (state == null || state != 4) &&
                        (state == null || state != 0) && (state == null || state != 5) &&
                        (state == null || state != 10) && (state == null || state != 9)) {
                            if (state != null) {
                                state.intValue();
                            }
                        }
                    } else {
                        // Paused or stopped: the connecting animation is reset to progress zero,
                        // and the bars animation is reset and switched to the off asset.
                        if (views != null) {
                            LottieAnimationView lottie = (LottieAnimationView) views.connectingAnimation;
                            lottie.c();
                            lottie.setProgress(0.0F);
                        }
                        if (views != null) {
                            LottieAnimationView lottie_bars = (LottieAnimationView) views.barsAnimation;
                            lottie_bars.c();
                            lottie_bars.setProgress(0.0F);
                            lottie_bars.setAnimation(R.raw.miniplayer_bars_off);
                        }
                    }
                } else {
                    // Error: both animations are reset the same way as for paused, and then the
                    // message group is faded in.
                    if (views != null) {
                        LottieAnimationView lottie = (LottieAnimationView) views.connectingAnimation;
                        lottie.c();
                        lottie.setProgress(0.0F);
                    }
                    if (views != null) {
                        LottieAnimationView lottie_bars = (LottieAnimationView) views.barsAnimation;
                        lottie_bars.c();
                        lottie_bars.setProgress(0.0F);
                        lottie_bars.setAnimation(R.raw.miniplayer_bars_off);
                    }
                    if (views != null) {
                        ConstraintLayout root_layout = (ConstraintLayout) views.root;
                        Group gp_ads_text = (Group) views.messageGroup;
                        gp_ads_text.clearAnimation();
                        AnimationEndAction show_group = new AnimationEndAction(views, 8);
                        {
                            // A ConstraintLayout Group holds only IDs, so each referenced child is
                            // looked up in the root layout and animated separately.
                            int[] iArr = gp_ads_text.getReferencedIds();
                            ArrayList arrayList = new ArrayList(iArr.length);
                            for (int i : iArr) {
                                View child = root_layout.getViewById(i);
                                arrayList.add(child);
                            }
                            if (!arrayList.isEmpty()) {
                                int index = 0;
                                for (Object obj : arrayList) {
                                    int i3 = index + 1;
                                    // index can only turn negative if the int counter wraps, and
                                    // in that case the loop stops with an exception.
                                    if (index < 0) {
                                        CollectionUtils.throwIndexOverflow();
                                        throw null;
                                    }
                                    View view = (View)obj;
                                    // Only the last view's fade-in runs the end action
                                    AnimationEndAction _show_group = index == CollectionUtils.lastIndex(arrayList) ? show_group : null;
                                    // Alpha is set to 0 before the view becomes VISIBLE, so the
                                    // view cannot flash at full opacity before the 300 ms fade to
                                    // 1 begins.
                                    view.setAlpha(0.0F);
                                    view.setVisibility(0);
                                    view.animate().alpha(1.0F).setDuration(300L).withEndAction(_show_group);
                                    index = i3;
                                }
                            }
                        }
                    }
                }
            } else {
                // Playing: the bars animation loads the on asset and receives playOption, and the
                // connecting animation is reset to progress zero.
                if (views != null) {
                    LottieAnimationView lottie_bars = (LottieAnimationView) views.barsAnimation;
                    lottie_bars.setAnimation(R.raw.miniplayer_bars_on);
                    lottie_bars.m_2.add(playOption);
                    lottie_bars.g.j();
                }
                if (views != null) {
                    LottieAnimationView lottie = (LottieAnimationView) views.connectingAnimation;
                    lottie.c();
                    lottie.setProgress(0.0F);
                }
            }
        } else {
            // Connecting: the message group is hidden through TransitionUtils with a delay of 0,
            // the connecting animation receives playOption, and the bars animation is reset to the
            // off asset.
            if (views != null) {
                Group group = (Group) views.messageGroup;
                group.clearAnimation();
                Object root_layout_3 = views.root;
                TransitionUtils.hideGroup(group, (ConstraintLayout) root_layout_3, 0L, 14);
            }
            if (views != null) {
                LottieAnimationView lottie = (LottieAnimationView) views.connectingAnimation;
                lottie.m_2.add(playOption);
                lottie.g.j();
                LottieAnimationView lottie_bars = (LottieAnimationView) views.barsAnimation;
                lottie_bars.c();
                lottie_bars.setProgress(0.0F);
                lottie_bars.setAnimation(R.raw.miniplayer_bars_off);
            }
        }
        // The play icon, artwork, title and subtitle are refreshed only when there is a media
        // controller. Without one, these views keep their old content, even though the bar may
        // still be shown for the station fallback.
        if (mediaController != null) {
            isPlaying = com.google.common.util.concurrent.c_2.k(mediaController.getPlaybackState());
            int icon = isPlaying ? R.drawable.icon_player_pause : R.drawable.icon_player_play;
            if (views != null) {
                ((android.widget.ImageButton) views.ibIconPlay).setImageResource(icon);
            }
            // A track makes the playable group VISIBLE; onViewCreated left it INVISIBLE.
            if (track != null) {
                binding.getHasPlayableGroup().setVisibility(0);

                String iconUri = track.iconUri;
                // When iconUri is reported empty, no load runs, so the image view keeps whatever
                // image it already had.
                if (!Kg.StringUtils.isEmpty(iconUri)) {
                    Picasso.get().load(iconUri).placeholder(R.drawable.icon_stations_white).into(binding.getPlayableIcon());
                }
                FavoriteChecker favChecker = (FavoriteChecker)favoriteLazy.getValue();
                favChecker.getClass();
                setFavoriteIcon(binding, FavoriteChecker.isFavorite(track.id));

                binding.getTvTitle().setText(track.title);
                binding.getTvSubtitle().setText(track.subtitle);
            } else {
                // Without a track, the icon falls back to the generic stations drawable.
                Picasso.get().load(R.drawable.icon_stations_white).into(binding.getPlayableIcon());
            }
        }
        // Visibility of the whole bar depends only on whether a track was found: VISIBLE (0) with
        // one and GONE (8) without. For example, no metadata and no current station gives GONE.
        if (track != null) {
            playSignalReceived = true;
        } else {
            playSignalReceived = false;
        }
        ConstraintLayout root_layout = binding.getRoot();
        int visibility = playSignalReceived ? 0 : 8;
        root_layout.setVisibility(visibility);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MiniPlayerBinding this_binding = binding;
        // The playable group starts INVISIBLE, keeping its space, until updatePlayerView finds a
        // track.
        this_binding.getHasPlayableGroup().setVisibility(4);
        // TextView marquee scrolling runs only on selected views, so setting both as selected lets
        // long texts scroll.
        this_binding.getTvTitle().setSelected(true);
        this_binding.getTvSubtitle().setSelected(true);
        PlayerController vController = new PlayerController(requireContext());
        // The fragment is passed inside a WeakReference. The same callback is stored on the
        // controller and also added to its callbacks.
        WeakCallback miniPlayerCallback = new WeakCallback(new WeakReference<>(this), 1);
        vController.callback = miniPlayerCallback;
        vController.addCallback(miniPlayerCallback);
        playerController = vController;
        // The integer argument picks which action MiniPlayerActionListener runs. The favorite
        // button instead gets a FavoriteClickListener, which also receives the binding.
        this_binding.getRoot().setOnClickListener(new MiniPlayerActionListener(this, 0));
        this_binding.getIbIconMore().setOnClickListener(new MiniPlayerActionListener(this, 1));
        this_binding.getIbIconPlay().setOnClickListener(new MiniPlayerActionListener(this, 2));
        ImageButton favButton = this_binding.getIbIconFav();
        favButton.setOnClickListener(new FavoriteClickListener(3, this, this_binding));
        this_binding.getIbIconPro().setOnClickListener(new MiniPlayerActionListener(this, 3));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // MiniPlayerBinding is itself the view, and it is returned as the fragment's root.
        MiniPlayerBinding miniPlayerBinding = new MiniPlayerBinding(inflater.getContext());
        binding = miniPlayerBinding;
        return miniPlayerBinding;
    }


    @Override
    public final void onResume() {
        super.onResume();
        // onStart already refreshes the bar; this repeats it so every return to the foreground
        // redraws from the current controller state.
        updatePlayerView();
    }

    @Override
    public final void onStart() {
        super.onStart();
        PlayerController vController = playerController;
        (vController == null ? null : vController).connect();
        updatePlayerView();

        MiniPlayerBinding this_binding = binding;
        if(!(this_binding == null)) {
            // With ads removed, the extra button shows the equalizer and is made VISIBLE.
            // Otherwise it shows the remove-ads icon, and its visibility is left as it was.
            AdsStatus proHiddenState2 = AdsConfig.adsStatus;
            boolean adsRemoved = (proHiddenState2 == null ? null : proHiddenState2).hasRemovedAds();
            MiniPlayerViews views = this_binding.views;
            Context context = ((ConstraintLayout) views.root).getContext();
            ImageButton iBtnAction = (ImageButton) views.ibIconPro;
            if(adsRemoved) {
                iBtnAction.setImageResource(R.drawable.player_mini_equalizer);
                iBtnAction.setContentDescription(context.getString(R.string.TRANS_EQUALIZER));
                iBtnAction.setVisibility(0);
            } else {
                iBtnAction.setImageResource(R.drawable.icon_player_remove_ads_v2);
                iBtnAction.setContentDescription(context.getString(R.string.TRANS_PREF_PRO));
            }
        }

        FragmentActivity host = requireActivity();
        d_2 broadcastReceiver3 = broadcastReceiver;
        // The receiver hears these two actions only while the fragment is started; onStop
        // unregisters it from the same activity.
        String[] actionNames = {"com.garlano.mytuner.events.USER_SELECTED_UPDATE", "com.garlano.mytuner.location.LOCATION_UPDATED"};
        BroadcastRegistrar.register(host, broadcastReceiver3, actionNames);
    }

    @Override
    public final void onStop() {
        super.onStop();
        PlayerController vController = playerController;
        (vController == null ? null : vController).disconnect();
        // Reverses onStart: the controller is disconnected and the receiver is unregistered from
        // the host activity.
        BroadcastRegistrar.unregister(requireActivity(), broadcastReceiver);
    }
}
