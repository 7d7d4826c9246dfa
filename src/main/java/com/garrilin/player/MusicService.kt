/*
 * Runs the app's media browser service. On creation it builds the process-wide players held in
 * MusicPlayer, connects the active one to a MediaSessionCompat through MediaSessionConnector, and
 * then answers browse, search and prepare requests from media controllers. onCreate must run
 * first, because it sets the lateinit session, connector, notification helper and validator that
 * the receivers, listeners and callbacks use; onDestroy undoes those registrations, then releases
 * and nulls the shared players and handler. Player events go through PlayerListener, which drives
 * notification visibility, foreground state, widget broadcasts and error skipping, and a cast
 * session change swaps the player given to the connector and notification. MusicPlayer.metadataJob
 * and MusicPlayer.prepareJob are shared guards that keep overlapping background work from
 * starting.
 */
package com.garrilin.player

import android.app.Notification
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.provider.MediaStore
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.os.ResultReceiver
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.media.MediaBrowserServiceCompat
import app.cast.CastMediaPlayer
import app.menu.dispatch.ForegroundDetacher
import app.menu.dispatch.getMainApplication
import app.menu.dispatch.isServiceRunning
import app.menu.dispatch.registerLocalReceiver
import app.menu.dispatch.sendRefreshSongList
import app.menu.dispatch.showToastRes
import app.menu.dispatch.stopForegroundCompat
import app.menu.dispatch.unregisterLocalReceiver
import app.model.Song
import app.source.DownloadChecker
import app.util.AppUtil
import app.util.Logger2
import app.util.SettingsStore
import com.garrilin.MainApplication
import com.garrilin.source.sync.FileSyncService
import com.garrilin.ui.widgets.SmallWidget
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.ext.cast.SessionAvailabilityListener
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.FileNotFoundException
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import library.MusicLibrary
import player.ClearOwnerOnError
import player.MediaActionProvider
import player.MediaNotificationHelper
import player.MusicPlayer
import player.PackageValidator
import player.PlayerEventListener
import player.PostHandlerCallback
import player.QueueActionProvider
import player.ServiceStartTask

/**
 * Also registers itself as a SharedPreferences listener in onCreate and removes itself in
 * onDestroy, so onSharedPreferenceChanged only runs between those two calls.
 */
class MusicService : MediaBrowserServiceCompat(), SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Assigned in onCreate before any callback can use it. Reading it earlier throws
         * UninitializedPropertyAccessException, and onDestroy reads it unconditionally.
         */
        lateinit var mediaSession: MediaSessionCompat
        /**
         * Built in onCreate with PlayerNotificationListener. The broadcast receiver, cast listener
         * and player listener all reach the notification through this field.
         */
        lateinit var playerNotification: MediaNotificationHelper
        /**
         * Links mediaSession to whichever player MusicPlayer.exoPlayer holds. The cast listener
         * re-points it on each switch, and onDestroy clears it with setPlayer(null).
         */
        lateinit var mediaSessionConnector: MediaSessionConnector
        /**
         * Created in onCreate. onGetRoot uses its callerCache, packageManager, allowedCallers,
         * platformSignature and context to decide which root a client gets.
         */
        lateinit var packageValidator: PackageValidator
        /**
         * Stays null until onCreate sets it. onDestroy unregisters it only when it is non-null.
         */
        var mediaStoreObserver: MediaStoreObserver? = null
        /**
         * One instance per service, so the object added through MusicPlayer.addListener in
         * onCreate is the same object removed in onDestroy.
         */
        val playerListener = PlayerListener()
        /**
         * True between a startForeground call and the next detach or stop.
         * PlayerNotificationListener, onPrepare, updatePlaybackState and onTaskRemoved write it.
         * The JVM setter name is setServiceForeground.
         */
        @set:JvmName("setServiceForeground")
        var isForeground: Boolean = false

        /**
         * Registered for exactly two local actions in onCreate and unregistered in onDestroy. Any
         * other intent, or a null intent, does nothing.
         */
        val metadataReceiver: BroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // A favorites change only needs a redraw. Invalidating the playback state makes
                // the connector query the custom action providers again, so their actions reflect
                // the new favorite status.
                if (intent != null && intent.action == "com.garrilin.broadcast.refresh_favorites_list") {
                    playerNotification.notificationManager.invalidate()
                    mediaSessionConnector.invalidateMediaSessionPlaybackState()
                    return
                }
                if (intent != null && intent.action == "com.garrilin.broadcast.update_metadata") {
                    val fileId = intent.getStringExtra("file_id")
                    val fileType = intent.getStringExtra("file_type")
                    // Both extras are required. A broadcast missing either one is ignored, with no
                    // retry.
                    if (fileId != null && fileType != null) {
                        // Once the queue entry is reloaded, the session and notification show it.
                        val callback = Runnable {
                            mediaSessionConnector.invalidateMediaSessionMetadata()
                            mediaSessionConnector.invalidateMediaSessionQueue()
                            playerNotification.notificationManager.invalidate()
                        }
                        val metadataJob = MusicPlayer.metadataJob
                        // Only one metadata update runs at a time.
                        if (metadataJob == null || !metadataJob.isActive) {
                            val job = MusicPlayer.scope.launch {
                                MusicPlayer.updateMetadata(fileId, fileType, callback)
                            }
                            MusicPlayer.metadataJob = job
                            // Clearing the field on completion, including cancellation or failure,
                            // lets the next broadcast or onMediaMetadataChanged start a new job.
                            job.invokeOnCompletion { MusicPlayer.metadataJob = null }
                        }
                    }
                }
            }
        }

        /**
         * Added to castPlayer.listeners in onCreate and removed in onDestroy. It moves playback
         * between the cast player and the local player when a cast session starts or ends.
         */
        val castSwitchListener: SessionAvailabilityListener = object : SessionAvailabilityListener {
            override fun onCastSessionAvailable() {
                // The index comes from the player in use so far and points into the full posted
                // queue.
                var itemList = MusicPlayer.queue.postedQueue
                var initialMediaIndex = MusicPlayer.currentWindowIndex
                val isTrimmed: Boolean

                // If the media queue is too long, hand only a subset of it to the cast player.
                if (itemList.size > 20) {
                    // pageSongs returns a pair whose first element is the start index inside the
                    // returned subset and whose second element is that subset. The original index
                    // is not valid for the trimmed list.
                    val subsetAndIndex = CastMediaPlayer.SongPager.pageSongs(itemList, initialMediaIndex)
                    initialMediaIndex = subsetAndIndex.first
                    itemList = subsetAndIndex.second
                    isTrimmed = true
                } else {
                    isTrimmed = false
                }

                // A trimmed cast queue is only part of the local one, so it does not replace the
                // saved queue.
                MusicPlayer.setPlayerAndQueue(MusicPlayer.castPlayer!!, initialMediaIndex, itemList, !isTrimmed)
                Logger2.log("MusicService", "switch_to_cast_player")
                // The connector gets whatever MusicPlayer.exoPlayer holds after setPlayerAndQueue,
                // so session commands reach the player that was just selected.
                mediaSessionConnector.setPlayer(MusicPlayer.exoPlayer)
                val notification = playerNotification
                // Only a visible notification is re-bound. A hidden one stays hidden until
                // updatePlaybackState shows it again.
                if (notification.isShowing) {
                    notification.notificationManager.setPlayer(MusicPlayer.exoPlayer)
                    notification.isShowing = true
                }
            }

            override fun onCastSessionUnavailable() {
                // Switching back uses the full posted queue and the current index and passes true,
                // the same value as the untrimmed cast case.
                MusicPlayer.setPlayerAndQueue(MusicPlayer.localPlayer!!, MusicPlayer.currentWindowIndex, MusicPlayer.queue.postedQueue, true)
                Logger2.log("MusicService", "switch_to_exo_player")
                mediaSessionConnector.setPlayer(MusicPlayer.exoPlayer)
                val notification = playerNotification
                if (notification.isShowing) {
                    notification.notificationManager.setPlayer(MusicPlayer.exoPlayer)
                    notification.isShowing = true
                }
            }
        }

        /**
         * Builds a browsable, non-playable folder entry. Only the root listing in onLoadChildren
         * uses it, and each id must match a case handled there.
         */
        private fun createMediaItem(
            mediaId: String,
            folderName: String
        ): MediaBrowserCompat.MediaItem {
            return MediaBrowserCompat.MediaItem(
                MediaDescriptionCompat.Builder()
                    .setMediaId(mediaId)
                    .setTitle(folderName)
                    .build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE
            )
        }

        /**
         * Turn a list of tracks into a list of playable MediaItems.
         */
        private fun toMediaItems(
            tracks: List<Song>
        ): ArrayList<MediaBrowserCompat.MediaItem> {
            // Keeps the order of tracks. An empty input gives an empty list, and every entry is
            // flagged only as playable.
            val mediaItems: ArrayList<MediaBrowserCompat.MediaItem> = ArrayList<MediaBrowserCompat.MediaItem>()
            for (track in tracks) {
                mediaItems.add(
                    MediaBrowserCompat.MediaItem(
                        track.mediaDescription,
                        MediaBrowserCompat.MediaItem.FLAG_PLAYABLE
                    )
                )
            }
            return mediaItems
        }

        override fun onGetRoot(
            clientPackageName: String,
            clientUid: Int,
            rootHints: Bundle?
        ): MediaBrowserServiceCompat.BrowserRoot {
            val validator = packageValidator
            val callerCache = validator.callerCache
            // A package seen for the first time gets the default pair with UID 0. A normal app UID
            // such as 10123 then differs from 0 and is evaluated below.
            val cached = callerCache[clientPackageName] ?: Pair(0, false)
            val cachedUid = cached.first
            var isKnownCaller = cached.second
            // The verdict is cached per package and re-evaluated when the caller's UID changes.
            if (cachedUid != clientUid) {
                val packageManager = validator.packageManager
                @Suppress("DEPRECATION")
                val packageInfo: PackageInfo? = packageManager.getPackageInfo(
                    clientPackageName,
                    PackageManager.GET_SIGNATURES or PackageManager.GET_PERMISSIONS
                )
                val callerInfo = if (packageInfo == null) {
                    null
                } else {
                    val appName = packageInfo.applicationInfo?.loadLabel(packageManager).toString()
                    val uid = packageInfo.applicationInfo?.uid
                    @Suppress("DEPRECATION")
                    val signatures = packageInfo.signatures
                    // A hash is taken only when the package reports exactly one signature. Zero or
                    // several signatures leave callerSignature null.
                    val signature = if (signatures != null && signatures.size == 1) {
                        PackageValidator.getSignatureHash(signatures[0].toByteArray())
                    } else {
                        null
                    }
                    val requestedPermissions = packageInfo.requestedPermissions
                    val permissionFlags = packageInfo.requestedPermissionsFlags
                    val grantedPermissions = LinkedHashSet<String>()
                    // requestedPermissions and requestedPermissionsFlags are parallel arrays. A
                    // permission counts only when its flag at the same index has the
                    // REQUESTED_PERMISSION_GRANTED bit set.
                    if (permissionFlags != null && requestedPermissions != null) {
                        for ((index, permission) in requestedPermissions.withIndex()) {
                            if (permissionFlags[index] and PackageInfo.REQUESTED_PERMISSION_GRANTED != 0) {
                                grantedPermissions.add(permission)
                            }
                        }
                    }
                    PackageValidator.CallerInfo(
                        appName,
                        clientPackageName,
                        uid,
                        signature,
                        grantedPermissions.toSet()
                    )
                }
                // These exceptions leave onGetRoot before callerCache is written, so the next
                // connection from the same package is evaluated again.
                if (callerInfo == null) {
                    throw IllegalStateException("Caller wasn't found in the system?")
                }
                val callerUid = callerInfo.uid
                if (callerUid == null || callerUid != clientUid) {
                    throw IllegalStateException("Caller's package UID doesn't match caller's actual UID?")
                }
                val callerSignature = callerInfo.signature
                val allowedSignature = validator.allowedCallers[clientPackageName]
                    ?.signatures
                    ?.firstOrNull { it.signature == callerSignature }
                // A caller is known at once if it has this app's UID, an allow-listed signature,
                // the system UID or the platform signature, or holds MEDIA_CONTENT_CONTROL. Only
                // when none of these holds does the notification listener check below decide.
                isKnownCaller = if (clientUid != Process.myUid() &&
                    allowedSignature == null &&
                    clientUid != Process.SYSTEM_UID &&
                    callerSignature != validator.platformSignature &&
                    !callerInfo.permissions.contains("android.permission.MEDIA_CONTENT_CONTROL")
                ) {
                    // Apps with an enabled notification listener may also control playback.
                    NotificationManagerCompat.getEnabledListenerPackages(validator.context)
                        .contains(callerInfo.packageName)
                } else {
                    true
                }
                // Storing the UID with the verdict makes a package that comes back under a
                // different UID fail the comparison above and be checked again.
                callerCache[clientPackageName] = Pair(clientUid, isKnownCaller)
            }

            // Clients that read these root extras see that search is supported and which content
            // styles are preferred. Both roots carry the same hints.
            val browserRootHints = Bundle()
            browserRootHints.putBoolean("android.media.browse.SEARCH_SUPPORTED", true)
            browserRootHints.putBoolean("android.media.browse.CONTENT_STYLE_SUPPORTED", true)
            browserRootHints.putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 2)
            browserRootHints.putInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", 1)
            return if (isKnownCaller) {
                MediaBrowserServiceCompat.BrowserRoot("/", browserRootHints)
            } else {
                // onLoadChildren answers this id with an empty list, so an unknown caller can
                // connect but sees no content.
                MediaBrowserServiceCompat.BrowserRoot("@empty@", browserRootHints)
            }
        }

        override fun onLoadChildren(
            parentId: String,
            result: MediaBrowserServiceCompat.Result<MutableList<MediaBrowserCompat.MediaItem>>
        ) {
            // detach lets onLoadChildren return at once while the coroutine sends the list later.
            // MediaBrowserServiceCompat requires sendResult or detach before the method returns.
            result.detach()
            MusicPlayer.scope.launch {
                val items = ArrayList<MediaBrowserCompat.MediaItem>()
                val service = this@MusicService
                // A parentId that matches no case falls through and sends an empty list.
                when (parentId) {
                    "__RECENT__" -> {
                        val context = service.applicationContext
                        val tracks = withContext(Dispatchers.IO) {
                            // The library call runs on the IO dispatcher, and the limit is passed
                            // as the string "50". The same pattern repeats for most played and
                            // favorites.
                            MusicLibrary.loadRecentlyPlayed(false, context, "50")
                        }
                        val mediaItems = toMediaItems(tracks)
                        if (mediaItems.isNotEmpty()) {
                            items.addAll(mediaItems)
                        }
                    }

                    "__MOST__" -> {
                        val context = service.applicationContext
                        val tracks = withContext(Dispatchers.IO) {
                            MusicLibrary.loadMostPlayed(false, context, "50")
                        }
                        val mediaItems = toMediaItems(tracks)
                        if (mediaItems.isNotEmpty()) {
                            items.addAll(mediaItems)
                        }
                    }

                    "@empty@" -> {
                        // items is already empty here, so "@empty@" gives an empty result either
                        // way.
                        items.clear()
                    }

                    "/" -> {
                        // The root lists three browsable folders. Their media ids are the strings
                        // handled by the other cases, and a client opens each folder by calling
                        // back with that id.
                        items.add(createMediaItem("__FAVORITES__", service.getString(2131952015)))
                        items.add(createMediaItem("__RECENT__", service.getString(2131952061)))
                        items.add(createMediaItem("__MOST__", service.getString(2131952123)))
                    }

                    "__FAVORITES__" -> {
                        val context = service.applicationContext
                        val tracks = withContext(Dispatchers.IO) {
                            MusicLibrary.loadFavorites(false, context, "50")
                        }
                        val mediaItems = toMediaItems(tracks)
                        if (mediaItems.isNotEmpty()) {
                            items.addAll(mediaItems)
                        }
                    }
                }
                // Each request sends exactly one result from the coroutine once the branch
                // finishes.
                result.sendResult(items)
            }
        }

        override fun onSearch(
            query: String,
            extras: Bundle?,
            result: MediaBrowserServiceCompat.Result<MutableList<MediaBrowserCompat.MediaItem>>
        ) {
            // Detached for the same reason as in onLoadChildren: the search result is sent from a
            // coroutine.
            result.detach()
            MusicPlayer.scope.launch {
                val items = ArrayList<MediaBrowserCompat.MediaItem>()
                val context = this@MusicService.applicationContext
                // Null extras become Bundle.EMPTY, so MusicLibrary.search always gets a bundle.
                // The result is capped by the limit of 25 passed to it.
                val searchExtras = extras ?: Bundle.EMPTY
                val tracks = withContext(Dispatchers.IO) {
                    MusicLibrary.search(context, query, searchExtras, 25)
                }
                if (tracks.isNotEmpty()) {
                    items.addAll(toMediaItems(tracks))
                }
                result.sendResult(items)
            }
        }

        /**
         * The order matters. Players come first, then validator, session, connector and
         * notification, then the player binding, listeners and receivers, and last a prepare
         * through the session's own transport controls.
         */
        override fun onCreate() {
            super.onCreate()
            // Build the ExoPlayer once for the whole process
            if (MusicPlayer.localPlayer == null) {
                val application = applicationContext as MainApplication
                // onDestroy nulls the handler and cancels the supervisor job, so a service created
                // again in the same process needs fresh ones before any coroutine or post uses
                // them.
                MusicPlayer.handler = Handler(Looper.getMainLooper())
                MusicPlayer.supervisorJob = SupervisorJob()
                val audioAttributes = AudioAttributes.Builder()
                    .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                    .setUsage(C.USAGE_MEDIA)
                    .build()
                val renderersFactory = DefaultRenderersFactory(application)
                // With the software-decoder preference on, extension renderers are tried before
                // platform decoders (PREFER). Otherwise they are used only as a fallback (ON).
                renderersFactory.setExtensionRendererMode(
                    if (SettingsStore.preferences?.getBoolean("prefer_sw_decoder", false) == true) {
                        DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                    } else {
                        DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON
                    }
                )
                if (application.mediaSourceFactory == null) {
                    application.initPlayer()
                }
                // The non-null assertion relies on initPlayer setting the field when it was null.
                val mediaSourceFactory = application.mediaSourceFactory!!
                // The default of true applies both when the key is unset and when
                // SettingsStore.preferences is null.
                val handleAudioBecomingNoisy =
                    SettingsStore.preferences?.getBoolean("pause_on_headset_disconnect", true) ?: true
                // The true flag on setAudioAttributes makes ExoPlayer handle audio focus.
                // WAKE_MODE_NETWORK holds wake and Wi-Fi locks while playing, and seek back or
                // forward moves 10 seconds.
                val player = ExoPlayer.Builder(application, renderersFactory)
                    .setMediaSourceFactory(mediaSourceFactory)
                    .setAudioAttributes(audioAttributes, true)
                    .setWakeMode(C.WAKE_MODE_NETWORK)
                    .setSkipSilenceEnabled(false)
                    .setUseLazyPreparation(true)
                    .setSeekBackIncrementMs(10000L)
                    .setSeekForwardIncrementMs(10000L)
                    .setHandleAudioBecomingNoisy(handleAudioBecomingNoisy)
                    .build()
                MusicPlayer.localPlayer = player
                // Repeat mode is restored from preferences, defaulting to 0, which ExoPlayer
                // defines as REPEAT_MODE_OFF.
                player.repeatMode = SettingsStore.preferences?.getInt("player_repeat_mode", 0) ?: 0
                // Creation never starts sound on its own. Playback begins later through onPrepare,
                // ServiceStartTask or a session command.
                player.playWhenReady = false
                val audioEffects = MusicPlayer.playbackStats
                // onDestroy removes this listener from localPlayer before releasing it. Effects
                // are set up here only when the equalizer preference is enabled.
                player.addListener(audioEffects)
                if (SettingsStore.preferences?.getBoolean("audiofx.equalizer.enable", false) == true) {
                    audioEffects.initEffects()
                }

                // Receives the service as context. onDestroy disables the visualizer, clears its
                // listeners and releases it.
                MusicPlayer.audioVisualizer.setup(this)
            }

            // A cast player is attempted only when AppUtil.getCastContext returns non-null and
            // none exists yet.
            if (MusicPlayer.castPlayer == null) {
                if (AppUtil.getCastContext(this) != null) {
                    // A failing CastMediaPlayer constructor is logged and leaves castPlayer
                    // null, so playback stays on the local player.
                    MusicPlayer.castPlayer = try {
                        CastMediaPlayer(
                            applicationContext
                        )
                    } catch (ex: Exception) {
                        Logger2.log(
                            "MusicPlayer",
                            "Cast is not available on this device. Exception thrown when attempting to obtain CastContext. " + ex.message
                        )
                        null
                    }
                }
            }

            // exoPlayer is the player in use. The cast player is chosen only when a cast session
            // is already available at creation time.
            if (MusicPlayer.exoPlayer == null) {
                val castPlayer = MusicPlayer.castPlayer
                MusicPlayer.exoPlayer = if (castPlayer != null && castPlayer.player.isCastSessionAvailable) {
                    castPlayer
                } else {
                    MusicPlayer.localPlayer
                }

                // Paired with removeListener(queue) in onDestroy. exoPlayer is null again
                // after onDestroy, so this runs once per player lifetime.
                MusicPlayer.addListener(MusicPlayer.queue)
                // Speed is restored only when remember_playback_speed is true. For example, with
                // it on and 1.25 saved, setPlaybackSpeed gets 1.25; with it off, it always gets
                // 1.0.
                val rememberSpeed = SettingsStore.preferences?.getBoolean("remember_playback_speed", false) ?: false
                var speed = 1.0f
                if (rememberSpeed) {
                    val preferences = SettingsStore.preferences
                    if (preferences != null) {
                        speed = preferences.getFloat("player_playback_speed", 1.0f)
                    }
                }
                MusicPlayer.setPlaybackSpeed(speed)
            }

            // The non-null assertion holds because localPlayer is built above, and it is assigned
            // whenever cast is not chosen.
            val currentPlayer = MusicPlayer.exoPlayer!!

            // Observe the music library and sync when MediaStore changes
            val observer = MediaStoreObserver()
            mediaStoreObserver = observer
            // A failed registration is only logged. The observer is still stored, so onDestroy
            // will try to unregister it, and that call is also inside a try block.
            try {
                contentResolver.registerContentObserver(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    true, observer
                )
            } catch (e: Exception) {
                Logger2.logError("MusicService", e)
            }

            packageValidator = PackageValidator(this)
            mediaSession = MediaSessionCompat(this, "sp_media_session")
            mediaSessionConnector = MediaSessionConnector(mediaSession)
            // The session activity opens this app's launch intent. When there is none, the session
            // has no activity, and the intent is created immutable.
            val launchIntent = packageManager?.getLaunchIntentForPackage(packageName)
            mediaSession.setSessionActivity(
                if (launchIntent != null) {
                    PendingIntent.getActivity(
                        this,
                        0, launchIntent,
                        PendingIntent.FLAG_IMMUTABLE
                    )
                } else {
                    null
                }
            )

            val connector = mediaSessionConnector
            val playbackPreparer = SessionPlaybackPreparer()
            // The connector replaces any earlier preparer and refreshes the session's actions.
            connector.setPlaybackPreparer(playbackPreparer)

            // Both providers receive the service. Their custom actions appear in the playback
            // state the connector builds.
            mediaSessionConnector.setCustomActionProviders(
                MediaActionProvider(this),
                QueueActionProvider(this)
            )
            // Rebuilds the playback state at once so the custom actions above show up before any
            // player event.
            mediaSessionConnector.invalidateMediaSessionPlaybackState()

            mediaSession.isActive = true
            // Publishing the token lets browser clients connect. MediaBrowserServiceCompat accepts
            // the token only once per service instance.
            sessionToken = mediaSession.sessionToken

            playerNotification = MediaNotificationHelper(
                applicationContext, mediaSession.sessionToken,
                PlayerNotificationListener()
            )
            // The chronometer preference defaults to false. The same key is applied again in
            // onSharedPreferenceChanged.
            val useChronometer = SettingsStore.preferences?.getBoolean("use_notification_chronometer", false) ?: false
            val notificationManager = playerNotification.notificationManager
            // setUseChronometer invalidates the notification when the value changes.
            notificationManager.setUseChronometer(useChronometer)
            notificationManager.invalidate()

            // The player is bound only after the preparer and action providers are set, so the
            // first published state already includes them.
            mediaSessionConnector.setPlayer(currentPlayer)

            // The navigator builds the session queue from MusicPlayer.queue.postedQueue and not
            // from the player's timeline items.
            val queueNavigator = SessionQueueNavigator(mediaSession)
            mediaSessionConnector.setQueueNavigator(queueNavigator)

            // Paired with removeListener(playerListener) in onDestroy.
            MusicPlayer.addListener(playerListener)

            val castPlayer = MusicPlayer.castPlayer
            if (castPlayer != null) {
                val listeners = castPlayer.listeners
                // The contains check keeps castSwitchListener from being registered twice on the
                // same cast player.
                if (!listeners.contains(castSwitchListener)) {
                    listeners.add(castSwitchListener)
                }
            }

            val intentFilter = IntentFilter()
            intentFilter.addAction("com.garrilin.broadcast.refresh_favorites_list")
            intentFilter.addAction("com.garrilin.broadcast.update_metadata")
            // The refresh and metadata broadcasts are sent through LocalBroadcastManager.
            registerLocalReceiver(metadataReceiver, intentFilter)

            // Paired with the unregister call in onDestroy. When SettingsStore.preferences is
            // null, no preference change reaches this service.
            SettingsStore.preferences?.registerOnSharedPreferenceChangeListener(this)
            try {
                // Goes through the session to the connector, which calls
                // SessionPlaybackPreparer.onPrepare with playWhenReady false. Any exception is
                // logged so creation still completes.
                mediaSession.controller?.transportControls?.prepare()
            } catch (e: Exception) {
                Logger2.logError("MusicService", e)
            }
        }

        /**
         * Releases roughly in reverse order of onCreate. Afterwards localPlayer, castPlayer,
         * exoPlayer and handler are null, so the next onCreate rebuilds them.
         */
        override fun onDestroy() {
            super.onDestroy()
            // Unregister MediaStore observer
            val observer = mediaStoreObserver
            if (observer != null) {
                try {
                    contentResolver.unregisterContentObserver(observer)
                    // Cancelling the sync job stops a MediaStore sync that is still running when
                    // the service ends.
                    observer.job?.cancel()
                } catch (e: Exception) {
                    Logger2.logError("MusicService", e)
                }
            }

            unregisterLocalReceiver(metadataReceiver)
            val notification = playerNotification
            // Detaching the player from the notification manager removes the playback
            // notification.
            notification.notificationManager.setPlayer(null)
            notification.isShowing = false
            SettingsStore.preferences?.unregisterOnSharedPreferenceChangeListener(this)

            // Done before castPlayer is released and nulled below, while the reference still
            // exists.
            MusicPlayer.castPlayer?.listeners?.remove(castSwitchListener)

            MusicPlayer.removeListener(playerListener)

            // Release the MediaSession
            mediaSessionConnector.setPlayer(null)
            mediaSession.isActive = false
            mediaSession.release()

            // Removes the queue listener added once in onCreate when exoPlayer was null.
            val queue = MusicPlayer.queue
            MusicPlayer.removeListener(queue)

            // Clears every pending callback on the shared handler, including ServiceStartTask
            // posts.
            MusicPlayer.handler?.removeCallbacksAndMessages(null)

            // The listener is removed from localPlayer only, matching where onCreate added it, and
            // then effects are released.
            val audioEffects = MusicPlayer.playbackStats
            MusicPlayer.localPlayer?.removeListener(audioEffects)
            audioEffects.releaseEffects()

            // Disabled and emptied before release so no listener receives data from a released
            // visualizer.
            val visualizerManager = MusicPlayer.audioVisualizer
            visualizerManager.enabled = false
            visualizerManager.listeners.clear()
            visualizerManager.visualizer?.release()
            visualizerManager.visualizer = null

            // The sleep timer is cancelled and cleared. The supervisor job from onCreate is
            // cancelled, and a new one is created on the next onCreate.
            MusicPlayer.sleepTimer?.cancel()
            MusicPlayer.sleepTimer = null
            MusicPlayer.supervisorJob.cancel()

            // After this, postedQueue and queue are the same, now empty, list object.
            val sourceItems = queue.queue
            if (sourceItems.isNotEmpty()) {
                sourceItems.clear()
            }
            queue.postedQueue = sourceItems

            // Release the ExoPlayer and its dependencies
            MusicPlayer.localPlayer?.release()

            MusicPlayer.castPlayer?.release()

            MusicPlayer.localPlayer = null
            MusicPlayer.castPlayer = null
            MusicPlayer.exoPlayer = null
            MusicPlayer.handler = null
        }

        /**
         * SharedPreferences can report a null key when preferences are cleared. That case is
         * ignored.
         */
        override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
            if (key == null) {
                return
            }
            when (key) {
                "display_most_played_playlist",
                "hide_duplicates_in_library",
                "display_last_played_playlist" -> {
                    // These keys change what the library lists show, so a refresh broadcast is
                    // sent.
                    sendRefreshSongList()
                }

                "pause_on_headset_disconnect" -> {
                    val pauseOnDisconnect =
                        SettingsStore.preferences?.getBoolean("pause_on_headset_disconnect", true) ?: true
                    // onDestroy nulls localPlayer after releasing it, so a released player is never
                    // changed.
                    MusicPlayer.localPlayer?.setHandleAudioBecomingNoisy(pauseOnDisconnect)
                }

                "use_notification_rewind",
                "use_notification_play_pause",
                "use_notification_fast_forward",
                "use_notification_chronometer",
                "use_notification_next_previous" -> {
                    // Every notification-button key takes the same path: re-read the chronometer
                    // flag, re-apply seek actions, then redraw. One handler therefore covers all
                    // five keys.
                    val useChronometer =
                        SettingsStore.preferences?.getBoolean("use_notification_chronometer", false) ?: false
                    val notificationManager = playerNotification.notificationManager
                    notificationManager.setUseChronometer(useChronometer)
                    playerNotification.applySeekActions()
                    notificationManager.invalidate()
                }

                "use_notification_album_name",
                "use_notification_favorite" -> {
                    // Album name and favorite only change notification content, so a redraw is
                    // enough.
                    playerNotification.notificationManager.invalidate()
                }

                "skip_silences_in_the_audio" -> {
                    // setPlaybackSpeed is called with 1.0 whenever this key changes, whatever the
                    // new value.
                    MusicPlayer.setPlaybackSpeed(1.0f)
                }

                "load_metadata_only_on_wifi_network" -> {
                    // Acts only when FileSyncService is running and the device is not on Wi-Fi.
                    // For example, with a sync running over mobile data, the cancel intent below
                    // is sent.
                    if (!isServiceRunning(FileSyncService::class.java) || isWifiConnected()) {
                        return
                    }

                    // Cancel metadata retrieval
                    val intent = Intent(this, FileSyncService::class.java)
                    intent.action = "com.garrilin.file_sync_service.cancel_metadata_retrieve"
                    // The cancel request goes through startService with the action FileSyncService
                    // handles.
                    startService(intent)
                }

                "equalizer_type" -> {
                    // The type is stored as a string. A missing or non-numeric value parses to 0,
                    // and only the value 1 disables playbackStats.
                    val equalizerType =
                        SettingsStore.preferences?.getString("equalizer_type", "0")?.toIntOrNull() ?: 0
                    if (equalizerType == 1) {
                        MusicPlayer.playbackStats.setEnabled(false)
                    }
                }
            }
        }

        /**
         * When the task is swiped away while nothing plays, the service leaves the foreground and
         * stops. While playing it keeps running.
         */
        override fun onTaskRemoved(rootIntent: Intent) {
            super.onTaskRemoved(rootIntent)
            if (!MusicPlayer.isPlaying()) {
                isForeground = false
                stopForegroundCompat()
                stopSelf()
            }
        }

        /**
         * Whether the active network goes over Wi-Fi.
         */
        private fun isWifiConnected(): Boolean {
            // Returns false when there is no active network or no capabilities for it. Otherwise
            // the result depends only on the Wi-Fi transport flag.
            val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork) ?: return false
            return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
        }

        /**
         * Added through MusicPlayer in onCreate. It turns player callbacks into notification,
         * foreground, widget, history and error handling.
         */
        inner class PlayerListener : PlayerEventListener() {
            override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                // The state is read from MusicPlayer, and the new playWhenReady value is passed
                // through.
                updatePlaybackState(MusicPlayer.getPlaybackState(), playWhenReady)
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                // onPlayerUpdated runs before the notification and widget update, and isPlaying is
                // passed as the playWhenReady argument.
                onPlayerUpdated()
                updatePlaybackState(playbackState, MusicPlayer.isPlaying())
            }

            override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {
                // Embedded metadata is saved only for a local track with a blank title while not
                // casting.
                if (!MusicPlayer.isCasting()) {
                    val track = MusicPlayer.currentSong
                    if (track != null && DownloadChecker.isLocal(track) && track.title.isBlank()) {
                        val context = this@MusicService.applicationContext
                        val metadataJob = MusicPlayer.metadataJob
                        // This path shares MusicPlayer.metadataJob with the update_metadata
                        // broadcast, so the two never run at once. Empty metadata is skipped.
                        if ((metadataJob == null || !metadataJob.isActive) && mediaMetadata != MediaMetadata.EMPTY) {
                            val job = MusicPlayer.scope.launch {
                                MusicPlayer.saveEmbeddedMetadata(track, mediaMetadata, context)
                            }
                            MusicPlayer.metadataJob = job
                            job.invokeOnCompletion { MusicPlayer.metadataJob = null }
                        }
                    }
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                if (error !is ExoPlaybackException) {
                    // Errors that are not ExoPlaybackException cannot be classified, so they are
                    // recorded and shown as a toast without a skip.
                    FirebaseCrashlytics.getInstance().recordException(error)
                    this@MusicService.showToastRes(2131952281)
                    return
                }
                // For a source error while items are queued, FileNotFoundException, a file data
                // source error and an HTTP 404 skip the track as missing. Other causes are
                // recorded and skipped as failed. The player is then prepared again so playback
                // continues.
                val type = error.type
                if (type == ExoPlaybackException.TYPE_SOURCE) {
                    val sourceException = error.sourceException
                    val player = MusicPlayer.exoPlayer
                    // Without a current media item there is nothing to skip, so the error is
                    // recorded and a toast is shown instead.
                    if (player?.currentMediaItem != null) {
                        if (sourceException !is FileNotFoundException && sourceException !is FileDataSource.FileDataSourceException) {
                            if (sourceException is HttpDataSource.InvalidResponseCodeException) {
                                if (sourceException.responseCode == 404) {
                                    MusicPlayer.skipMissingTrack()
                                } else {
                                    FirebaseCrashlytics.getInstance().recordException(error)
                                    MusicPlayer.skipFailedTrack()
                                }
                            } else {
                                FirebaseCrashlytics.getInstance().recordException(error)
                                MusicPlayer.skipFailedTrack()
                            }
                        } else {
                            MusicPlayer.skipMissingTrack()
                        }
                        // A skip leaves the player in an error state, so it is prepared again to
                        // continue with the next track.
                        MusicPlayer.prepare()
                        return
                    }
                    FirebaseCrashlytics.getInstance().recordException(error)
                    this@MusicService.showToastRes(2131952281)
                    return
                }

                // Renderer, remote and unexpected errors end up here: recorded and shown, with no
                // skip or prepare.
                FirebaseCrashlytics.getInstance().recordException(error)
                this@MusicService.showToastRes(2131952281)
            }

            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                super.onMediaItemTransition(mediaItem, reason)
                // onPlayerUpdated runs first, then the widget is told about the new current track.
                onPlayerUpdated()
                val context = this@MusicService.applicationContext
                val currentTrack = MusicPlayer.currentSong
                val isPlaying = MusicPlayer.isPlaying()
                val title = currentTrack?.displayTitle
                val subTitle = currentTrack?.displayArtist
                val artwork = currentTrack?.getThumbnailUri()

                // An explicit broadcast to SmallWidget. Title, subtitle and artwork extras are
                // left out when null, for example when no track is current.
                val intent = Intent(context, SmallWidget::class.java)
                intent.action = "com.garrilin.widget.UPDATE_WIDGET"
                intent.putExtra("is_playing", isPlaying)
                if (title != null) {
                    intent.putExtra("title", title)
                }
                if (subTitle != null) {
                    intent.putExtra("sub_title", subTitle)
                }
                if (artwork != null) {
                    intent.putExtra("artwork", artwork)
                }
                context.sendBroadcast(intent)
            }

            override fun onTrackPlayed() {
                val track = MusicPlayer.currentSong
                // The play is recorded only when history is not paused. Recording runs in
                // MusicPlayer.scope and is not awaited.
                if (track != null && !MusicPlayer.historyPaused) {
                    MusicPlayer.scope.launch {
                        MusicPlayer.recordPlayback(track)
                    }
                }
            }

            /**
             * Called from both playback callbacks. With STATE_ENDED while local, the notification
             * is detached; with STATE_READY and playWhenReady true, it is attached and shown.
             */
            fun updatePlaybackState(playbackState: Int, playWhenReady: Boolean) {
                val service = this@MusicService
                // Outside buffering and ready the notification is hidden, except while casting.
                if (playbackState != Player.STATE_BUFFERING && playbackState != Player.STATE_READY) {
                    if (!MusicPlayer.isCasting()) {
                        val notification = service.playerNotification
                        notification.notificationManager.setPlayer(null)
                        notification.isShowing = false
                    }
                } else {
                    if (playWhenReady) {
                        val notification = service.playerNotification
                        notification.notificationManager.setPlayer(MusicPlayer.exoPlayer)
                        notification.isShowing = true
                    }
                    if (playbackState == Player.STATE_READY) {
                        // Make the notification removable while paused.
                        if (!service.playerNotification.isOngoing() && !playWhenReady && service.isForeground) {
                            // On API 24 and later ForegroundDetacher is used. Older versions call
                            // stopForeground(false), which keeps the notification posted.
                            if (Build.VERSION.SDK_INT >= 24) {
                                ForegroundDetacher.detachForeground(service)
                            } else {
                                @Suppress("DEPRECATION")
                                service.stopForeground(false)
                            }
                            service.isForeground = false
                        }
                    }
                }
                val context = service.applicationContext
                val intent = Intent(context, SmallWidget::class.java)
                intent.action = "com.garrilin.widget.UPDATE_WIDGET"
                // The widget intent here carries only is_playing. Track details come from
                // onMediaItemTransition.
                intent.putExtra("is_playing", playWhenReady)
                context.sendBroadcast(intent)
            }
        }

        /**
         * Watches MediaStore audio on a main-looper handler. The same object is the Runnable
         * posted after the debounce delay.
         */
        inner class MediaStoreObserver private constructor(
            private val handler: Handler
        ) : ContentObserver(handler), Runnable {

            /**
             * Holds the sync coroutine. run returns early while it is non-null, so changes during
             * a sync do not start a second one.
             */
            var job: Job? = null

            constructor() : this(Handler(Looper.getMainLooper()))

            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)
                // Debounce bursts of MediaStore changes.
                handler.removeCallbacks(this)
                // Each change resets the 500 ms delay. For example, changes at 0, 200 and 400 ms
                // give a single run at about 900 ms.
                handler.postDelayed(this, 500L)
            }

            override fun run() {
                if (job != null) {
                    return
                }
                val newJob = MusicPlayer.scope.launch {
                    // Asserts that the application is MainApplication. The sync covers only the
                    // local source and is followed by a song list refresh broadcast.
                    val application = this@MusicService.getMainApplication()!!
                    val syncManager = application.getSyncHelper()
                    syncManager.syncFiles(this@MusicService.applicationContext, DownloadChecker.LOCAL_SOURCE_ID)
                    this@MusicService.sendRefreshSongList()
                }
                job = newJob
                // The completion handler is given this observer.
                newJob.invokeOnCompletion(ClearOwnerOnError(this))
            }
        }

        /**
         * Keeps the service in the foreground while the playback notification is ongoing, and
         * stops it when the notification is dismissed.
         */
        inner class PlayerNotificationListener : PlayerNotificationManager.NotificationListener {
            override fun onNotificationPosted(notificationId: Int, notification: Notification, ongoing: Boolean) {
                // Only an ongoing notification promotes the service, and the isForeground check
                // keeps a repeated post from calling startForeground again.
                if (ongoing && !isForeground) {
                    ContextCompat.startForegroundService(applicationContext, Intent(applicationContext, MusicService::class.java))
                    startForeground(notificationId, notification)
                    isForeground = true
                }
            }

            /**
             * Any cancellation, whether by the user or not, takes the service out of the
             * foreground and stops it.
             */
            override fun onNotificationCancelled(notificationId: Int, dismissedByUser: Boolean) {
                isForeground = false
                stopForegroundCompat()
                stopSelf()
            }
        }

        /**
         * Set on the connector in onCreate. It turns session prepare and play requests into
         * MusicPlayer work.
         */
        inner class SessionPlaybackPreparer : MediaSessionConnector.PlaybackPreparer {
            /**
             * Returning false tells the connector this preparer handles no custom command.
             */
            override fun onCommand(player: Player, command: String, extras: Bundle?, cb: ResultReceiver?): Boolean = false

            /**
             * URI prepare is not advertised, which matches the empty onPrepareFromUri.
             */
            override fun getSupportedPrepareActions(): Long =
                PlaybackStateCompat.ACTION_PREPARE or
                    PlaybackStateCompat.ACTION_PLAY or
                    PlaybackStateCompat.ACTION_PREPARE_FROM_MEDIA_ID or
                    PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or
                    PlaybackStateCompat.ACTION_PREPARE_FROM_SEARCH or
                    PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH

            override fun onPrepare(playWhenReady: Boolean) {
                Logger2.log("MusicService", "onPrepare, playWhenReady = $playWhenReady")
                val service = this@MusicService
                val player = MusicPlayer.exoPlayer
                // With items queued, only idle and ended states need a new prepare. In every case
                // this returns before any foreground start.
                if ((player?.mediaItemCount ?: 0) > 0) {
                    // Reads the playback state from MusicPlayer and prepares again only in the
                    // idle or ended state, then applies playWhenReady.
                    if (MusicPlayer.getPlaybackState() == Player.STATE_IDLE || MusicPlayer.getPlaybackState() == Player.STATE_ENDED) {
                        MusicPlayer.prepare()
                        MusicPlayer.exoPlayer?.playWhenReady = playWhenReady
                    }
                    return
                }

                val startedForeground = try {
                    // The service starts foreground only when it is not foreground yet and the
                    // application is missing or not foreground. Otherwise only a log line is
                    // written.
                    if (!service.isForeground) {
                        val application = service.getMainApplication()
                        if (application == null || !application.isForeground) {
                            ContextCompat.startForegroundService(service, Intent(service, MusicService::class.java))
                            val notification = service.playerNotification.buildNotification()
                            service.startForeground(2, notification)
                            true
                        } else {
                            Logger2.log("MusicService", "Service or app is in foreground")
                            false
                        }
                    } else {
                        Logger2.log("MusicService", "Service or app is in foreground")
                        false
                    }
                } catch (e: Exception) {
                    Logger2.error("MusicService", "Unable to start foreground: " + e.message)
                    FirebaseCrashlytics.getInstance().recordException(e)
                    false
                }

                // ServiceStartTask receives whether this call started the foreground.
                val startPlayback = ServiceStartTask(startedForeground, service)
                val prepareJob = MusicPlayer.prepareJob
                if (prepareJob != null && prepareJob.isActive) {
                    // While a prepare job is active, the start task is posted right away instead
                    // of waiting for that job.
                    MusicPlayer.handler?.post(startPlayback)
                } else {
                    val currentPlayer = MusicPlayer.exoPlayer
                    // With items already queued, an idle or ended player is prepared before the
                    // start task is posted.
                    if ((currentPlayer?.mediaItemCount ?: 0) > 0) {
                        val playbackState = MusicPlayer.getPlaybackState()
                        if (playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED) {
                            MusicPlayer.prepare()
                        }
                        MusicPlayer.handler?.post(startPlayback)
                    } else {
                        // Nothing queued yet: restore the last queue first.
                        val job = MusicPlayer.scope.launch {
                            MusicPlayer.restoreQueue(service, playWhenReady)
                        }
                        // Stored so onPrepareFromSearch can cancel it. On completion
                        // PostHandlerCallback is given the start task.
                        MusicPlayer.prepareJob = job
                        job.invokeOnCompletion(PostHandlerCallback(startPlayback))
                    }
                }
            }

            /**
             * playWhenReady and extras are not passed on, and this job is not stored in
             * prepareJob, so a search does not cancel it.
             */
            override fun onPrepareFromMediaId(mediaId: String, playWhenReady: Boolean, extras: Bundle?) {
                Logger2.log("MusicService", "onPrepareFromMediaId, $mediaId, playWhenReady = $playWhenReady")
                MusicPlayer.scope.launch {
                    MusicPlayer.playFromMediaId(mediaId)
                }
            }

            override fun onPrepareFromSearch(query: String, playWhenReady: Boolean, extras: Bundle?) {
                Logger2.log("MusicService", "onPrepareFromSearch, query = $query, playWhenReady = $playWhenReady")
                val context = this@MusicService.applicationContext
                val searchExtras = extras ?: Bundle.EMPTY
                // A new search cancels any running prepare job, including a queue restore started
                // by onPrepare.
                MusicPlayer.prepareJob?.cancel()
                val job = MusicPlayer.scope.launch {
                    MusicPlayer.playFromSearch(context, query, searchExtras, playWhenReady)
                }
                MusicPlayer.prepareJob = job
                // The identity check keeps an older job's completion from clearing the field after
                // a newer search has replaced it.
                job.invokeOnCompletion { if (MusicPlayer.prepareJob === job) MusicPlayer.prepareJob = null }
            }

            override fun onPrepareFromUri(uri: Uri, playWhenReady: Boolean, extras: Bundle?) {}
        }

        /**
         * Set on the connector in onCreate. Descriptions come from the posted queue and not from
         * the player.
         */
        inner class SessionQueueNavigator(compat: MediaSessionCompat) : TimelineQueueNavigator(compat) {
            override fun getMediaDescription(
                player: Player,
                windowIndex: Int
            ): MediaDescriptionCompat {
                // An index rejected by isValidIndex or past the end of postedQueue gives an empty
                // description instead of an exception.
                val description = if (MusicPlayer.isValidIndex(windowIndex)) {
                    MusicPlayer.queue.postedQueue.getOrNull(windowIndex)?.mediaDescription
                } else {
                    null
                }
                return description ?: MediaDescriptionCompat.Builder().build()
            }
        }

        companion object {
            const val DEFAULT_CODE = 0
        }
}
