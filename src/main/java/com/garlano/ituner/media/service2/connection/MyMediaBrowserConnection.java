/*
 * Connects a screen to a media browser service through MediaBrowserCompat. Once the browser
 * connects, it builds a MediaControllerCompat from the session token, registers one shared
 * callback and hands the controller to the ConnectionListener. That callback passes the session's
 * metadata and playback-state changes to every DataListener. disconnect and a suspended connection
 * unregister the callback and drop the controller, and play requests go through the controller
 * only while one exists.
 */
package com.garlano.ituner.media.service2.connection;

import android.content.ComponentName;
import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.MediaBrowserServiceCompat;

import com.garlano.mytuner.dataprovider.db.objects.Playable;
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen's connection to the media service: once connected, the session's controller, and the
 * session's metadata and playback state as they change. Callbacks come on the creating thread.
 */
public class MyMediaBrowserConnection {

    public interface ConnectionListener {
        void onConnected(MediaControllerCompat mediaController);

        /** The service went away or refused the connection. */
        void onDisconnected();
    }

    public interface DataListener {
        void onMetadataChanged(MediaMetadataCompat metadata);

        void onPlaybackStateChanged(PlaybackStateCompat state);
    }

    private final Context context;
    private final MediaBrowserCompat mediaBrowser;
    private MediaControllerCompat mediaController;
    private ConnectionListener connectionListener;
    private final List<DataListener> dataListeners = new ArrayList<>();
    /**
     * Guards against connecting twice. connect sets it; disconnect and a failed connection clear
     * it.
     */
    private boolean connectRequested;

    private final MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            // Iterating over a copy lets a listener add another listener during the call without a
            // ConcurrentModificationException.
            for (DataListener listener : new ArrayList<>(dataListeners)) listener.onMetadataChanged(metadata);
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            for (DataListener listener : new ArrayList<>(dataListeners)) listener.onPlaybackStateChanged(state);
        }
    };

    public MyMediaBrowserConnection(Context context, Class<? extends MediaBrowserServiceCompat> serviceClass) {
        this.context = context;
        mediaBrowser = new MediaBrowserCompat(context, new ComponentName(context, serviceClass), new MediaBrowserCompat.ConnectionCallback() {
            @Override
            public void onConnected() {
                // The session token is only available once connected, so the controller is built
                // here.
                mediaController = new MediaControllerCompat(MyMediaBrowserConnection.this.context, mediaBrowser.getSessionToken());
                mediaController.registerCallback(controllerCallback);
                if (connectionListener != null) connectionListener.onConnected(mediaController);
            }

            @Override
            public void onConnectionSuspended() {
                // The controller is dropped before the listener hears of it, so getMediaController
                // returns null inside onDisconnected.
                releaseController();
                if (connectionListener != null) connectionListener.onDisconnected();
            }

            @Override
            public void onConnectionFailed() {
                // Cleared so that a later connect tries again.
                connectRequested = false;
                if (connectionListener != null) connectionListener.onDisconnected();
            }
        }, null);
    }

    /** Connects unless already connected or connecting. */
    public void connect() {
        if (connectRequested) return;
        connectRequested = true;
        mediaBrowser.connect();
    }

    public void disconnect() {
        // A disconnect without a prior connect does nothing.
        if (!connectRequested) return;
        connectRequested = false;
        releaseController();
        mediaBrowser.disconnect();
    }

    private void releaseController() {
        // Can run more than once; with no controller it only keeps the field null.
        if (mediaController != null) mediaController.unregisterCallback(controllerCallback);
        mediaController = null;
    }

    /** The session's controller while connected, else null. */
    public MediaControllerCompat getMediaController() {
        return mediaController;
    }

    public void setConnectionListener(ConnectionListener listener) {
        connectionListener = listener;
    }

    public void addMediaControllerListener(DataListener listener) {
        // A listener added twice is called twice for each change.
        dataListeners.add(listener);
    }

    /** Plays the item if it is playable (a podcast is not: its episodes are) and connected. */
    public void play(UserSelectable item) {
        if (item instanceof Playable) playItem((Playable) item);
    }

    public void playItem(Playable item) {
        // Without a controller the request is dropped. The null extras give the service no
        // statistics source.
        if (mediaController != null) mediaController.getTransportControls().playFromMediaId(item.getMediaID(), null);
    }
}
