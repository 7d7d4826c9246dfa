// Stand-in for ExoPlayer extension-cast's CastPlayer (extension-cast and the Cast framework are
// not served here). A Player built on SimpleBasePlayer: it follows the stand-in SessionManager's
// cast session, loads the queue onto the session's RemoteMediaClient through the
// MediaItemConverter, and shows as its own playlist the items converted back from that queue.
// There is no receiver, so playback state moves only through the calls made on this player.
package com.google.android.exoplayer2.ext.cast;

import android.os.Looper;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleBasePlayer;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;

public final class CastPlayer extends SimpleBasePlayer {
    private final CastContext castContext;
    private final MediaItemConverter mediaItemConverter;
    private final SessionListener sessionListener = new SessionListener();
    private final List<MediaItemData> playlist = new ArrayList<>();
    @Nullable private RemoteMediaClient remoteMediaClient;
    @Nullable private SessionAvailabilityListener sessionAvailabilityListener;
    private int uidCounter;
    private int currentIndex;
    private long positionMs;
    private boolean playWhenReady;
    private int playbackState = Player.STATE_IDLE;
    private int repeatMode = Player.REPEAT_MODE_OFF;
    private PlaybackParameters playbackParameters = PlaybackParameters.DEFAULT;

    public CastPlayer(CastContext castContext, MediaItemConverter mediaItemConverter) {
        super(Looper.getMainLooper());
        this.castContext = castContext;
        this.mediaItemConverter = mediaItemConverter;
        SessionManager sessionManager = castContext.getSessionManager();
        sessionManager.addSessionManagerListener(sessionListener, CastSession.class);
        CastSession session = sessionManager.getCurrentCastSession();
        remoteMediaClient = session != null ? session.getRemoteMediaClient() : null;
    }

    public boolean isCastSessionAvailable() {
        return remoteMediaClient != null;
    }

    public void setSessionAvailabilityListener(@Nullable SessionAvailabilityListener listener) {
        sessionAvailabilityListener = listener;
    }

    @Override
    protected State getState() {
        // Like the real CastPlayer, the last index stays reported once the session's queue is gone.
        int index = playlist.isEmpty() ? currentIndex : Math.min(currentIndex, playlist.size() - 1);
        return new State.Builder()
                .setAvailableCommands(new Commands.Builder().addAllCommands().build())
                .setPlaylist(new ArrayList<>(playlist))
                .setCurrentMediaItemIndex(index)
                .setContentPositionMs(positionMs)
                .setPlayWhenReady(playWhenReady, Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST)
                .setPlaybackState(playlist.isEmpty() ? Player.STATE_IDLE : playbackState)
                .setRepeatMode(repeatMode)
                .setPlaybackParameters(playbackParameters)
                .build();
    }

    /**
     * Only the flag is kept; ExoPlayer's CastPlayer also asks the RemoteMediaClient to play or
     * pause.
     */
    @Override
    protected ListenableFuture<?> handleSetPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        return Futures.immediateVoidFuture();
    }

    @Override
    protected ListenableFuture<?> handlePrepare() {
        // A nonempty playlist becomes STATE_READY here, while prepare in ExoPlayer's CastPlayer
        // does nothing.
        if (!playlist.isEmpty()) {
            playbackState = Player.STATE_READY;
        }
        return Futures.immediateVoidFuture();
    }

    @Override
    protected ListenableFuture<?> handleStop() {
        playbackState = Player.STATE_IDLE;
        if (remoteMediaClient != null) {
            remoteMediaClient.stop();
        }
        return Futures.immediateVoidFuture();
    }

    @Override
    protected ListenableFuture<?> handleRelease() {
        // Only the session listener is dropped; ExoPlayer's CastPlayer also ends the current cast
        // session on release.
        castContext.getSessionManager().removeSessionManagerListener(sessionListener, CastSession.class);
        return Futures.immediateVoidFuture();
    }

    @Override
    protected ListenableFuture<?> handleSetRepeatMode(int repeatMode) {
        // Kept only on this player; ExoPlayer's CastPlayer also sets the repeat mode of the
        // receiver's queue.
        this.repeatMode = repeatMode;
        return Futures.immediateVoidFuture();
    }

    @Override
    protected ListenableFuture<?> handleSetPlaybackParameters(PlaybackParameters playbackParameters) {
        // Kept only on this player; ExoPlayer's CastPlayer also sends the speed to the
        // RemoteMediaClient as a playback rate.
        this.playbackParameters = playbackParameters;
        return Futures.immediateVoidFuture();
    }

    @Override
    protected ListenableFuture<?> handleSetMediaItems(List<MediaItem> mediaItems, int startIndex, long startPositionMs) {
        if (remoteMediaClient == null) {
            return Futures.immediateVoidFuture();
        }
        MediaQueueItem[] queueItems = new MediaQueueItem[mediaItems.size()];
        for (int i = 0; i < queueItems.length; i++) {
            queueItems[i] = mediaItemConverter.toMediaQueueItem(mediaItems.get(i));
        }
        int index = startIndex == C.INDEX_UNSET ? 0 : startIndex;
        long position = startPositionMs == C.TIME_UNSET ? 0 : startPositionMs;
        // An empty list still goes to queueLoad here; ExoPlayer's CastPlayer returns without
        // loading when there are no queue items.
        remoteMediaClient.queueLoad(queueItems, index, repeatMode, position, null);
        playlist.clear();
        for (MediaQueueItem item : remoteMediaClient.getQueueItems()) {
            playlist.add(new MediaItemData.Builder(uidCounter++).setMediaItem(mediaItemConverter.toMediaItem(item)).build());
        }
        currentIndex = index;
        positionMs = position;
        playbackState = playlist.isEmpty() ? Player.STATE_IDLE : Player.STATE_READY;
        return Futures.immediateVoidFuture();
    }

    @Override
    protected ListenableFuture<?> handleAddMediaItems(int index, List<MediaItem> mediaItems) {
        List<MediaItemData> added = new ArrayList<>();
        for (MediaItem item : mediaItems) {
            added.add(new MediaItemData.Builder(uidCounter++)
                    .setMediaItem(mediaItemConverter.toMediaItem(mediaItemConverter.toMediaQueueItem(item)))
                    .build());
        }
        // Items join only the local playlist, even without a session; ExoPlayer's CastPlayer
        // inserts them into the RemoteMediaClient's queue and does nothing when it has no client.
        playlist.addAll(Math.min(index, playlist.size()), added);
        if (index <= currentIndex && playlist.size() > added.size()) {
            currentIndex += added.size();
        }
        return Futures.immediateVoidFuture();
    }

    @Override
    protected ListenableFuture<?> handleMoveMediaItems(int fromIndex, int toIndex, int newIndex) {
        MediaItemData current = playlist.isEmpty() ? null : playlist.get(currentIndex);
        List<MediaItemData> moved = new ArrayList<>(playlist.subList(fromIndex, toIndex));
        // Reordered only on this player; ExoPlayer's CastPlayer reorders the receiver's queue
        // instead.
        playlist.subList(fromIndex, toIndex).clear();
        playlist.addAll(Math.min(newIndex, playlist.size()), moved);
        if (current != null) {
            currentIndex = playlist.indexOf(current);
        }
        return Futures.immediateVoidFuture();
    }

    @Override
    protected ListenableFuture<?> handleRemoveMediaItems(int fromIndex, int toIndex) {
        // Removed only from this player; ExoPlayer's CastPlayer removes them from the receiver's
        // queue instead.
        playlist.subList(fromIndex, toIndex).clear();
        if (currentIndex >= toIndex) {
            currentIndex -= toIndex - fromIndex;
        } else if (currentIndex >= fromIndex) {
            currentIndex = Math.min(fromIndex, Math.max(0, playlist.size() - 1));
            positionMs = 0;
        }
        return Futures.immediateVoidFuture();
    }

    @Override
    protected ListenableFuture<?> handleSeek(int mediaItemIndex, long positionMs, int seekCommand) {
        if (mediaItemIndex != C.INDEX_UNSET && mediaItemIndex < playlist.size()) {
            currentIndex = mediaItemIndex;
        }
        this.positionMs = positionMs == C.TIME_UNSET ? 0 : positionMs;
        if (remoteMediaClient != null) {
            remoteMediaClient.seek(currentIndex, this.positionMs);
        }
        return Futures.immediateVoidFuture();
    }

    private final class SessionListener implements SessionManagerListener<CastSession> {
        @Override
        public void onSessionStarting(CastSession session) {
        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            setSession(session);
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionEnding(CastSession session) {
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            setSession(null);
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            setSession(session);
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
            setSession(null);
        }
    }

    private void setSession(@Nullable CastSession session) {
        RemoteMediaClient client = session != null ? session.getRemoteMediaClient() : null;
        if (client == remoteMediaClient) {
            return;
        }
        remoteMediaClient = client;
        if (client == null) {
            playlist.clear();
            playbackState = Player.STATE_IDLE;
            invalidateState();
            if (sessionAvailabilityListener != null) {
                sessionAvailabilityListener.onCastSessionUnavailable();
            }
        } else if (sessionAvailabilityListener != null) {
            sessionAvailabilityListener.onCastSessionAvailable();
        }
    }
}
