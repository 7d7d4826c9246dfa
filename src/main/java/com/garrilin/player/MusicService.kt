package com.garrilin.player

import O0.C0_2
import O0.E_2
import O0.L_2
import O0.Y0_2
import O0.b0_2
import O0.b1_2
import O0.j0_2
import O0.u0_2
import O0.v_2
import O0.z_2
import V0.u_2
import X0.a_2
import X0.b_2
import Z1.Z_2
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.session.MediaSessionCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.media.MediaBrowserServiceCompat
import callbacks.ServiceCallback
import cast.CastSessionPlayer
import com.garrilin.MainApplication
import com.garrilin.source.sync.FileSyncService
import com.garrilin.ui.widgets.SmallWidget
import common.JobCompletionHandler
import extensions.ContextUtils
import extensions.ServiceUtils
import java.io.FileNotFoundException
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import library.MusicLibrary
import mediastore.MediaStoreQueries
import models.Artwork
import models.Track
import playback.MediaActionProvider
import playback.MetadataJobCompletion
import playback.MusicPlayer
import playback.ObserverJobCompletion
import playback.PackageValidator
import playback.PlayerEventListener
import playback.PlayerNotification
import playback.PrepareJobCompletion
import playback.QueueActionProvider
import playback.SearchJobCompletion
import playback.StartPlaybackTask
import sources.SourceTypes
import utils.AppLogger
import utils.AppPreferences
import utils.AppUtils
import utils.NetworkUtils

class MusicService : MediaBrowserServiceCompat(), SharedPreferences.OnSharedPreferenceChangeListener {

        lateinit var mediaSession: MediaSessionCompat
        lateinit var playerNotification: PlayerNotification
        lateinit var mediaSessionConnector: a_2
        lateinit var packageValidator: PackageValidator
        var mediaStoreObserver: MediaStoreObserver? = null
        val playerListener = PlayerListener()
        var isForeground: Boolean = false

        val metadataReceiver: BroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent != null && intent.action == "com.garrilin.broadcast.refresh_favorites_list") {
                    playerNotification.notificationManager.b()
                    this@MusicService.b()
                    return
                }
                if (intent != null && intent.action == "com.garrilin.broadcast.update_metadata") {
                    val fileId = intent.getStringExtra("file_id")
                    val fileType = intent.getStringExtra("file_type")
                    // Both extras are required, and a broadcast missing either one is ignored.
                    if (fileId != null && fileType != null) {
                        val callback = ServiceCallback(this@MusicService, 2)
                        val metadataJob = MusicPlayer.metadataJob
                        // Only one metadata update runs at a time.
                        if (metadataJob == null || !metadataJob.isActive) {
                            val job = MusicPlayer.coroutineScope.launch {
                                MusicPlayer.updateMetadata(fileId, fileType, callback)
                            }
                            MusicPlayer.metadataJob = job
                            job.invokeOnCompletion(JobCompletionHandler(1))
                        }
                    }
                }
            }
        }

        val castSwitchListener: u_2 = object : u_2 {
            override fun a() {
                var itemList = MusicPlayer.queue.items
                var initialMediaIndex = MusicPlayer.currentIndex()
                val isTrimmed: Boolean

                // If the media queue is too long, hand only a subset of it to the cast player.
                if (itemList.size > 20) {
                    // limitQueue returns the index rebased into the subset, together with that
                    // subset. Queues of 20 items or fewer are passed whole.
                    val subsetAndIndex = CastSessionPlayer.limitQueue(initialMediaIndex, itemList)
                    initialMediaIndex = subsetAndIndex.first
                    itemList = subsetAndIndex.second
                    isTrimmed = true
                } else {
                    isTrimmed = false
                }

                // The trimmed flag tells switchPlayer that the cast queue is only part of the
                // local one.
                MusicPlayer.switchPlayer(MusicPlayer.castPlayer, initialMediaIndex, itemList, isTrimmed)
                AppLogger.Events.log("switch_to_cast_player")
                mediaSessionConnector.f(MusicPlayer.currentPlayer)
                val notification = playerNotification
                // The notification is retargeted only when already showing, so a switch never
                // brings up a hidden notification.
                if (notification.isShowing) {
                    notification.notificationManager.c(MusicPlayer.currentPlayer)
                    notification.isShowing = true
                }
            }

            override fun b() {
                // Switching back always hands over the full queue and the current index.
                MusicPlayer.switchPlayer(MusicPlayer.exoPlayer, MusicPlayer.currentIndex(), MusicPlayer.queue.items, false)
                AppLogger.Events.log("switch_to_exo_player")
                mediaSessionConnector.f(MusicPlayer.currentPlayer)
                val notification = playerNotification
                if (notification.isShowing) {
                    notification.notificationManager.c(MusicPlayer.currentPlayer)
                    notification.isShowing = true
                }
            }
        }

        private fun createMediaItem(
            mediaId: String,
            folderName: String
        ): MediaBrowserCompat.MediaItem {
            // The mediaId becomes the parentId that onLoadChildren later receives for this folder.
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
            tracks: List<Track>
        ): ArrayList<MediaBrowserCompat.MediaItem> {
            val mediaItems: ArrayList<MediaBrowserCompat.MediaItem> = ArrayList<MediaBrowserCompat.MediaItem>()
            for (track in tracks) {
                mediaItems.add(
                    MediaBrowserCompat.MediaItem(
                        track.toMediaDescription(),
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
            // With no cache entry the default UID is 0, so a client whose UID is 0 skips the check
            // below and keeps the false verdict, which means the empty root.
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
                    // With no applicationInfo the label becomes the text "null" and uid is null,
                    // so the UID check below throws.
                    val appName = packageInfo.applicationInfo?.loadLabel(packageManager).toString()
                    val uid = packageInfo.applicationInfo?.uid
                    @Suppress("DEPRECATION")
                    val signatures = packageInfo.signatures
                    // A hash is taken only when the package has exactly one signature. None, or
                    // more than one, leaves signature null.
                    val signature = if (signatures != null && signatures.size == 1) {
                        PackageValidator.getSignatureHash(signatures[0].toByteArray())
                    } else {
                        null
                    }
                    val requestedPermissions = packageInfo.requestedPermissions
                    val permissionFlags = packageInfo.requestedPermissionsFlags
                    val grantedPermissions = LinkedHashSet<String>()
                    if (permissionFlags != null && requestedPermissions != null) {
                        // requestedPermissions and requestedPermissionsFlags are parallel arrays,
                        // so flag i describes permission i. Only permissions whose granted bit is
                        // set are kept.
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
                // An unknown package, or one whose UID differs from the UID passed in, throws
                // instead of returning a root.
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
                // A caller is known if it is this process, a listed package with a matching
                // signature, the system UID, or signed with the platform signature. Holding
                // MEDIA_CONTENT_CONTROL also makes a caller known.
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
                // The cached verdict is keyed by package and stored with the UID it was computed
                // for. The same package calling under another UID is checked again.
                callerCache[clientPackageName] = Pair(clientUid, isKnownCaller)
            }

            val browserRootHints = Bundle()
            browserRootHints.putBoolean("android.media.browse.SEARCH_SUPPORTED", true)
            browserRootHints.putBoolean("android.media.browse.CONTENT_STYLE_SUPPORTED", true)
            // In the media content-style convention, 2 shows browsable children as a grid and 1
            // shows playable children as a list.
            browserRootHints.putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 2)
            browserRootHints.putInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", 1)
            // Both roots carry the same hints. Only the id differs, and onLoadChildren answers
            // "@empty@" with an empty list.
            return if (isKnownCaller) {
                MediaBrowserServiceCompat.BrowserRoot("/", browserRootHints)
            } else {
                MediaBrowserServiceCompat.BrowserRoot("@empty@", browserRootHints)
            }
        }

        override fun onLoadChildren(
            parentId: String,
            result: MediaBrowserServiceCompat.Result<MutableList<MediaBrowserCompat.MediaItem>>
        ) {
            // detach lets the result be sent later from the coroutine. sendResult must then be
            // called exactly once on every path.
            result.detach()
            MusicPlayer.coroutineScope.launch {
                val items = ArrayList<MediaBrowserCompat.MediaItem>()
                val service = this@MusicService
                // Any parentId not matched here falls through and returns an empty list.
                when (parentId) {
                    "__RECENT__" -> {
                        val context = service.applicationContext
                        val tracks = withContext(Dispatchers.IO) {
                            // Each category is capped at 50 tracks, and the limit is passed as a
                            // string.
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
                        items.clear()
                    }

                    "/" -> {
                        // These IDs are handed back as parentId, so each must match a branch of
                        // this when.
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
                result.sendResult(items)
            }
        }

        override fun onSearch(
            query: String,
            extras: Bundle?,
            result: MediaBrowserServiceCompat.Result<MutableList<MediaBrowserCompat.MediaItem>>
        ) {
            result.detach()
            MusicPlayer.coroutineScope.launch {
                val items = ArrayList<MediaBrowserCompat.MediaItem>()
                val context = this@MusicService.applicationContext
                val searchExtras = extras ?: Bundle.EMPTY
                // Search results are capped at 25. Null extras are replaced with Bundle.EMPTY.
                val tracks = MusicLibrary.search(context, query, searchExtras, 25)
                if (tracks.isNotEmpty()) {
                    items.addAll(toMediaItems(tracks))
                }
                result.sendResult(items)
            }
        }

        override fun onCreate() {
            super.onCreate()
            // Build the ExoPlayer once for the whole process
            if (MusicPlayer.exoPlayer == null) {
                val application = applicationContext as MainApplication
                // onDestroy cancels supervisorJob and nulls the handler along with exoPlayer.
                // Because of that, both are rebuilt here together with the next player.
                MusicPlayer.handler = Handler(Looper.getMainLooper())
                MusicPlayer.supervisorJob = SupervisorJob()
                val audioAttributes = Q0.e_2(2, 0, 1, 1, 0)
                val renderersFactory = O0.t_2(application)
                renderersFactory.c = if (AppPreferences.preferences?.getBoolean("prefer_sw_decoder", false) == true) {
                    2
                } else {
                    1
                }
                val builder = E_2(application, renderersFactory)
                if (application.mediaSourceFactory == null) {
                    application.initMediaSourceFactory()
                }
                // The non-null assertion relies on initMediaSourceFactory setting the field when
                // it was null.
                val mediaSourceFactory = application.mediaSourceFactory!!
                Z1.a_2.e(!builder.w)
                builder.d = z_2(mediaSourceFactory)
                Z1.a_2.e(!builder.w)
                builder.j = audioAttributes
                builder.k = true
                Z1.a_2.e(!builder.w)
                builder.l = 2
                Z1.a_2.e(!builder.w)
                builder.o = true
                Z1.a_2.e(!builder.w)
                builder.q = 10000L
                Z1.a_2.e(!builder.w)
                builder.r = 10000L
                val handleAudioBecomingNoisy =
                    AppPreferences.preferences?.getBoolean("pause_on_headset_disconnect", true) ?: true
                Z1.a_2.e(!builder.w)
                builder.m = handleAudioBecomingNoisy
                Z1.a_2.e(!builder.w)
                builder.w = true
                val player = b0_2(builder)
                MusicPlayer.exoPlayer = player
                player.H(AppPreferences.preferences?.getInt("player_repeat_mode", 0) ?: 0)
                player.f0(false)
                val audioEffects = MusicPlayer.audioEffects
                player.Y(audioEffects)
                // Effects are always attached to the player, but are enabled only when the
                // equalizer preference is on.
                if (AppPreferences.preferences?.getBoolean("audiofx.equalizer.enable", false) == true) {
                    audioEffects.enable()
                }

                MusicPlayer.visualizerManager.attach(this)
            }

            if (MusicPlayer.castPlayer == null) {
                if (AppUtils.getCastContext(this) != null) {
                    // A failing CastSessionPlayer constructor is logged and leaves castPlayer
                    // null, so playback stays on exoPlayer.
                    MusicPlayer.castPlayer = try {
                        CastSessionPlayer(
                            applicationContext
                        )
                    } catch (ex: Exception) {
                        AppLogger.log(
                            "MusicPlayer",
                            "Cast is not available on this device. Exception thrown when attempting to obtain CastContext. " + ex.message
                        )
                        null
                    }
                }
            }

            if (MusicPlayer.currentPlayer == null) {
                val castPlayer = MusicPlayer.castPlayer
                MusicPlayer.currentPlayer = if (castPlayer != null && castPlayer.player.o != null) {
                    castPlayer
                } else {
                    MusicPlayer.exoPlayer
                }

                // Paired with removeListener(queue) in onDestroy. currentPlayer is null again
                // after onDestroy, so this runs once per player lifetime.
                MusicPlayer.addListener(MusicPlayer.queue)
                val rememberSpeed = AppPreferences.preferences?.getBoolean("remember_playback_speed", false) ?: false
                // Speed is 1.0 unless remember_playback_speed is on and a saved speed exists.
                var speed = 1.0f
                if (rememberSpeed) {
                    val preferences = AppPreferences.preferences
                    if (preferences != null) {
                        speed = preferences.getFloat("player_playback_speed", 1.0f)
                    }
                }
                MusicPlayer.setPlaybackSpeed(speed)
            }

            // The non-null assertion holds because exoPlayer is built above, and it is assigned
            // whenever cast is not chosen.
            val currentPlayer = MusicPlayer.currentPlayer!!

            // Observe the music library and sync when MediaStore changes
            val observer = MediaStoreObserver()
            mediaStoreObserver = observer
            // A failed registration is logged and the service keeps starting, just without
            // MediaStore-driven syncs.
            try {
                contentResolver.registerContentObserver(
                    MediaStoreQueries.audioContentUri(),
                    true, observer
                )
            } catch (e: Exception) {
                AppLogger.logException("MusicService", e)
            }

            packageValidator = PackageValidator(this)
            mediaSession = MediaSessionCompat(this, "sp_media_session")
            mediaSessionConnector = a_2(mediaSession)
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
            val currentPreparer = connector.j
            // A fresh instance never equals the current one, so this swap always runs. The old
            // preparer is removed before the new one is added.
            if (currentPreparer != playbackPreparer) {
                val commandReceivers = connector.d
                if (currentPreparer != null) {
                    commandReceivers.remove(currentPreparer)
                }
                connector.j = playbackPreparer
                if (!commandReceivers.contains(playbackPreparer)) {
                    commandReceivers.add(playbackPreparer)
                }
                connector.e()
            }

            mediaSessionConnector.f = arrayOf<a_2.c_2>(
                MediaActionProvider(this),
                QueueActionProvider(this)
            )
            mediaSessionConnector.e()

            mediaSession.isActive = true
            // MediaBrowserServiceCompat allows the session token to be set only once per service
            // instance.
            sessionToken = mediaSession.sessionToken

            playerNotification = PlayerNotification(
                applicationContext, mediaSession.sessionToken,
                PlayerNotificationListener()
            )
            val useChronometer = AppPreferences.preferences?.getBoolean("use_notification_chronometer", false) ?: false
            val notificationManager = playerNotification.notificationManager
            if (notificationManager.F != useChronometer) {
                notificationManager.F = useChronometer
                notificationManager.b()
            }
            notificationManager.b()

            mediaSessionConnector.f(currentPlayer)

            val queueNavigator = SessionQueueNavigator(mediaSession)
            val currentNavigator = mediaSessionConnector.k
            if (currentNavigator != queueNavigator) {
                val commandReceivers = mediaSessionConnector.d
                if (currentNavigator != null) {
                    commandReceivers.remove(currentNavigator)
                }
                mediaSessionConnector.k = queueNavigator
                if (!commandReceivers.contains(queueNavigator)) {
                    commandReceivers.add(queueNavigator)
                }
            }

            MusicPlayer.addListener(playerListener)

            val castPlayer = MusicPlayer.castPlayer
            if (castPlayer != null) {
                val listeners = castPlayer.availabilityListeners
                // The contains check keeps the listener from being added twice.
                if (!listeners.contains(castSwitchListener)) {
                    listeners.add(castSwitchListener)
                }
            }

            val intentFilter = IntentFilter()
            intentFilter.addAction("com.garrilin.broadcast.refresh_favorites_list")
            intentFilter.addAction("com.garrilin.broadcast.update_metadata")
            ContextUtils.registerReceiverCompat(
                this,
                metadataReceiver, intentFilter
            )

            // Removed again in onDestroy.
            AppPreferences.preferences?.registerOnSharedPreferenceChangeListener(this)
            try {
                // A failing prepare is logged and does not abort onCreate.
                mediaSession.controller?.transportControls?.prepare()
            } catch (e: Exception) {
                AppLogger.logException("MusicService", e)
            }
        }

        override fun onDestroy() {
            super.onDestroy()
            // Unregister MediaStore observer
            val observer = mediaStoreObserver
            if (observer != null) {
                try {
                    contentResolver.unregisterContentObserver(observer)
                    // Cancelling the observer's job stops a running sync from outliving the
                    // service.
                    observer.job?.cancel()
                } catch (e: Exception) {
                    AppLogger.logException("MusicService", e)
                }
            }

            ContextUtils.unregisterReceiverSafely(this, metadataReceiver)
            val notification = playerNotification
            notification.notificationManager.c(null)
            notification.isShowing = false
            AppPreferences.preferences?.unregisterOnSharedPreferenceChangeListener(this)

            MusicPlayer.castPlayer?.availabilityListeners?.remove(castSwitchListener)

            MusicPlayer.removeListener(playerListener)

            // Release the MediaSession
            mediaSessionConnector.f(null)
            mediaSession.isActive = false
            mediaSession.release()

            val queue = MusicPlayer.queue
            MusicPlayer.removeListener(queue)

            // Clears every pending callback on the shared handler, including StartPlaybackTask
            // posts.
            MusicPlayer.handler?.removeCallbacksAndMessages(null)

            val audioEffects = MusicPlayer.audioEffects
            // Effects are detached from the player before being released.
            MusicPlayer.exoPlayer?.b0(audioEffects)
            audioEffects.release()

            val visualizerManager = MusicPlayer.visualizerManager
            visualizerManager.enabled = false
            visualizerManager.listeners.clear()
            visualizerManager.visualizer?.release()
            visualizerManager.visualizer = null

            MusicPlayer.sleepTimer?.cancel()
            MusicPlayer.sleepTimer = null
            MusicPlayer.supervisorJob.cancel()

            // After this, items and sourceItems are the same, now empty, list object.
            val sourceItems = queue.sourceItems
            if (sourceItems.isNotEmpty()) {
                sourceItems.clear()
            }
            queue.items = sourceItems

            // Release the ExoPlayer and its dependencies
            val exoPlayer = MusicPlayer.exoPlayer
            if (exoPlayer != null) {
                val message = StringBuilder("Release ")
                    .append(Integer.toHexString(System.identityHashCode(exoPlayer))).append(" [ExoPlayerLib/2.19.1] [")
                    .append(Z_2.e).append("] [")
                val registeredModules = synchronized(j0_2::class.java) {
                    j0_2.b
                }
                Z1.t_2.e("ExoPlayerImpl", message.append(registeredModules).append("]").toString())
                exoPlayer.G()
                if (Z_2.a < 21) {
                    val audioTrack = exoPlayer.M
                    if (audioTrack != null) {
                        audioTrack.release()
                        exoPlayer.M = null
                    }
                }
                exoPlayer.y.a(false)
                val wakeLockManager = exoPlayer.A
                wakeLockManager.d = false
                wakeLockManager.b?.release()
                val wifiLockManager = exoPlayer.B
                wifiLockManager.d = false
                wifiLockManager.b?.release()
                val audioFocusManager = exoPlayer.z
                audioFocusManager.c = null
                audioFocusManager.a()
                if (!exoPlayer.k.y()) {
                    exoPlayer.l.f(10, L_2(0))
                }
                exoPlayer.l.d()
                exoPlayer.i.g()
                exoPlayer.t.b(exoPlayer.r)
                val playbackInfo = exoPlayer.Z
                if (playbackInfo.o) {
                    exoPlayer.Z = playbackInfo.a()
                }
                val idleInfo = exoPlayer.Z.g(1)
                exoPlayer.Z = idleInfo
                val resetInfo = idleInfo.b(idleInfo.b)
                exoPlayer.Z = resetInfo
                resetInfo.p = resetInfo.r
                exoPlayer.Z.q = 0L
                exoPlayer.r.a()
                exoPlayer.h.d()
                val surface = exoPlayer.O
                if (surface != null) {
                    surface.release()
                    exoPlayer.O = null
                }
                // The release flag set here is what onSharedPreferenceChanged checks to leave a
                // released player untouched.
                exoPlayer.X = true
            }

            MusicPlayer.castPlayer?.release()

            // Nulling these makes the next onCreate build fresh players, a new handler and a new
            // supervisorJob.
            MusicPlayer.exoPlayer = null
            MusicPlayer.castPlayer = null
            MusicPlayer.currentPlayer = null
            MusicPlayer.handler = null
        }

        override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
            // A null key is ignored, as happens when preferences are cleared.
            if (key == null) {
                return
            }
            when (key) {
                "display_most_played_playlist",
                "hide_duplicates_in_library",
                "display_last_played_playlist" -> {
                    ContextUtils.notifyLibraryChanged(this)
                }

                "pause_on_headset_disconnect" -> {
                    val pauseOnDisconnect =
                        AppPreferences.preferences?.getBoolean("pause_on_headset_disconnect", true) ?: true
                    val exoPlayer = MusicPlayer.exoPlayer
                    if (exoPlayer != null) {
                        exoPlayer.G()
                        // A player released in onDestroy has X set, so no further change is
                        // applied to it.
                        if (exoPlayer.X) {
                            return
                        }
                        exoPlayer.y.a(pauseOnDisconnect)
                    }
                }

                "use_notification_rewind",
                "use_notification_play_pause",
                "use_notification_fast_forward",
                "use_notification_chronometer",
                "use_notification_next_previous" -> {
                    val useChronometer =
                        AppPreferences.preferences?.getBoolean("use_notification_chronometer", false) ?: false
                    val notificationManager = playerNotification.notificationManager
                    if (notificationManager.F != useChronometer) {
                        notificationManager.F = useChronometer
                        notificationManager.b()
                    }
                    notificationManager.b()
                }

                "use_notification_album_name",
                "use_notification_favorite" -> {
                    playerNotification.notificationManager.b()
                }

                "skip_silences_in_the_audio" -> {
                    // The speed is reset to 1.0 whenever this option changes, even if
                    // remember_playback_speed had kept another value.
                    MusicPlayer.setPlaybackSpeed(1.0f)
                }

                "load_metadata_only_on_wifi_network" -> {
                    if (!ContextUtils.isServiceRunning(this, FileSyncService::class.java) ||
                        NetworkUtils.isWifiConnected(this) ||
                        !ContextUtils.isServiceRunning(this, FileSyncService::class.java) ||
                        NetworkUtils.isWifiConnected(this)
                    ) {
                        return
                    }

                    // Cancel metadata retrieval
                    val intent = Intent(this, FileSyncService::class.java)
                    intent.action = "com.garrilin.file_sync_service.cancel_metadata_retrieve"
                    ContextUtils.startServiceCompat(this, intent)
                }

                "equalizer_type" -> {
                    val equalizerType =
                        AppPreferences.preferences?.getString("equalizer_type", "0")?.toIntOrNull() ?: 0
                    if (equalizerType == 1) {
                        MusicPlayer.audioEffects.setEqualizerEnabled(false)
                    }
                }
            }
        }

        override fun onTaskRemoved(rootIntent: Intent) {
            super.onTaskRemoved(rootIntent)
            // Removing the task stops the service only when nothing is playing. During playback it
            // keeps running.
            if (!MusicPlayer.isPlaying()) {
                isForeground = false
                ContextUtils.stopForegroundCompat(this)
                stopSelf()
            }
        }

        inner class PlayerListener : PlayerEventListener() {
            override fun H(reason: Int, playWhenReady: Boolean) {
                updatePlaybackState(MusicPlayer.playbackState(), playWhenReady)
            }

            override fun I(playbackState: Int) {
                onPlayerUpdated()
                updatePlaybackState(playbackState, MusicPlayer.isPlaying())
            }

            override fun V(mediaMetadata: C0_2) {
                if (!MusicPlayer.isCasting()) {
                    val track = MusicPlayer.currentTrack()
                    // Embedded metadata is saved only for local tracks with a blank title, and
                    // never while casting.
                    if (track != null && !SourceTypes.isRemote(track) && track.title.isBlank()) {
                        val context = this@MusicService.applicationContext
                        val metadataJob = MusicPlayer.metadataJob
                        // This path shares MusicPlayer.metadataJob with the update_metadata
                        // broadcast, so the two never run at once. Metadata equal to C0_2.I is
                        // skipped.
                        if ((metadataJob == null || !metadataJob.isActive) && mediaMetadata != C0_2.I) {
                            val job = MusicPlayer.coroutineScope.launch {
                                MusicPlayer.saveEmbeddedMetadata(track, mediaMetadata, context)
                            }
                            MusicPlayer.metadataJob = job
                            job.invokeOnCompletion(MetadataJobCompletion())
                        }
                    }
                }
            }

            override fun e(error: Y0_2) {
                if (error !is v_2) {
                    AppLogger.recordException(error)
                    ContextUtils.showToast(2131952281, this@MusicService)
                    return
                }
                // For type 0 with n0() true, FileNotFoundException, X1.f_2.a_2 and X1.z_2 with d
                // equal to 404 skip the track as missing. Other causes are recorded and skipped as
                // failed. The player is then prepared again so playback continues.
                val type = error.c
                if (type == 0) {
                    Z1.a_2.e(type == 0)
                    val sourceException = error.cause!! as IOException
                    val player = MusicPlayer.currentPlayer
                    if (player?.n0() == true) {
                        if (sourceException !is FileNotFoundException && sourceException !is X1.f_2.a_2) {
                            if (sourceException is X1.z_2) {
                                if (sourceException.d == 404) {
                                    MusicPlayer.skipMissingTrack()
                                } else {
                                    AppLogger.recordException(error)
                                    MusicPlayer.skipFailedTrack()
                                }
                            } else {
                                AppLogger.recordException(error)
                                MusicPlayer.skipFailedTrack()
                            }
                        } else {
                            MusicPlayer.skipMissingTrack()
                        }
                        MusicPlayer.prepare()
                        return
                    }
                    AppLogger.recordException(error)
                    ContextUtils.showToast(2131952281, this@MusicService)
                    return
                }

                AppLogger.recordException(error)
                ContextUtils.showToast(2131952281, this@MusicService)
            }

            /**
             * Only non-null extras are added, so the widget must cope with missing title, subtitle
             * or artwork.
             */
            override fun j0(mediaItem: u0_2?, reason: Int) {
                onPlayerUpdated()
                val context = this@MusicService.applicationContext
                val currentTrack = MusicPlayer.currentTrack()
                val isPlaying = MusicPlayer.isPlaying()
                val title = currentTrack?.displayTitle()
                val subTitle = currentTrack?.displaySubtitle()
                val artwork = if (currentTrack != null) Artwork.uriOf(currentTrack) else null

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
                val track = MusicPlayer.currentTrack()
                // Plays are not recorded while historyPaused is set.
                if (track != null && !MusicPlayer.historyPaused) {
                    MusicPlayer.coroutineScope.launch {
                        MusicPlayer.recordPlayback(track)
                    }
                }
            }

            fun updatePlaybackState(playbackState: Int, playWhenReady: Boolean) {
                val service = this@MusicService
                // Outside states 2 and 3 the notification is hidden, except while casting.
                if (playbackState != 2 && playbackState != 3) {
                    if (!MusicPlayer.isCasting()) {
                        val notification = service.playerNotification
                        notification.notificationManager.c(null)
                        notification.isShowing = false
                    }
                } else {
                    if (playWhenReady) {
                        val notification = service.playerNotification
                        notification.notificationManager.c(MusicPlayer.currentPlayer)
                        notification.isShowing = true
                    }
                    if (playbackState == 3) {
                        // Make the notification removable while paused.
                        if (!service.playerNotification.isOngoing() && !playWhenReady && service.isForeground) {
                            // Detaching keeps the notification shown after leaving the foreground.
                            // stopForeground(false) does the same on older releases.
                            if (Build.VERSION.SDK_INT >= 24) {
                                ServiceUtils.stopForegroundDetach(service)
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
                // The widget is given playWhenReady here, not MusicPlayer.isPlaying().
                intent.putExtra("is_playing", playWhenReady)
                context.sendBroadcast(intent)
            }
        }

        /**
         * Each onChange cancels the pending run and schedules a new one 500 ms later on the main
         * looper, so a burst ends in one sync. Changes at 0, 300 and 600 ms give a single run at
         * 1100 ms.
         */
        inner class MediaStoreObserver private constructor(
            private val handler: Handler
        ) : ContentObserver(handler), Runnable {

            var job: Job? = null

            constructor() : this(Handler(Looper.getMainLooper()))

            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)
                // Debounce bursts of MediaStore changes.
                handler.removeCallbacks(this)
                handler.postDelayed(this, 500L)
            }

            override fun run() {
                // While job is non-null a new change does not start a second sync. The change is
                // dropped, not queued behind the running one.
                if (job != null) {
                    return
                }
                val newJob = MusicPlayer.coroutineScope.launch {
                    val application = ContextUtils.mainApplication(this@MusicService)!!
                    val syncManager = application.syncManager()
                    syncManager.sync(this@MusicService.applicationContext, "local")
                    ContextUtils.notifyLibraryChanged(this@MusicService)
                }
                job = newJob
                newJob.invokeOnCompletion(ObserverJobCompletion(this))
            }
        }

        inner class PlayerNotificationListener

        inner class SessionPlaybackPreparer : a_2.a_3 {
            override fun a(player: b1_2, command: String) {}

            fun b(playWhenReady: Boolean) {
                AppLogger.log("MusicService", "onPrepare, playWhenReady = $playWhenReady")
                val service = this@MusicService
                val player = MusicPlayer.currentPlayer
                // When a0() is above zero, only states 1 and 4 need a new prepare. In every case
                // this returns before any foreground start.
                if ((player?.a0() ?: 0) > 0) {
                    if (MusicPlayer.playbackState() == 1 || MusicPlayer.playbackState() == 4) {
                        MusicPlayer.prepare()
                        MusicPlayer.currentPlayer?.f0(playWhenReady)
                    }
                    return
                }

                // A foreground start is tried only when the service is not already foreground and
                // the app is not in the foreground. Any exception counts as not started.
                val startedForeground = try {
                    if (!service.isForeground) {
                        val application = ContextUtils.mainApplication(service)
                        if (application == null || !application.isInForeground) {
                            ContextCompat.startForegroundService(service, Intent(service, MusicService::class.java))
                            val notification = service.playerNotification.buildNotification()
                            // Android expects startForeground soon after startForegroundService,
                            // so both calls are made together.
                            service.startForeground(2, notification)
                            true
                        } else {
                            AppLogger.log("MusicService", "Service or app is in foreground")
                            false
                        }
                    } else {
                        AppLogger.log("MusicService", "Service or app is in foreground")
                        false
                    }
                } catch (e: Exception) {
                    AppLogger.error("MusicService", "Unable to start foreground: " + e.message)
                    AppLogger.recordException(e)
                    false
                }

                val startPlayback = StartPlaybackTask(startedForeground, service)
                val prepareJob = MusicPlayer.prepareJob
                if (prepareJob != null && prepareJob.isActive) {
                    MusicPlayer.handler?.post(startPlayback)
                } else {
                    val currentPlayer = MusicPlayer.currentPlayer
                    if ((currentPlayer?.a0() ?: 0) > 0) {
                        val playbackState = MusicPlayer.playbackState()
                        if (playbackState == 1 || playbackState == 4) {
                            MusicPlayer.prepare()
                        }
                        MusicPlayer.handler?.post(startPlayback)
                    } else {
                        // Nothing queued yet: restore the last queue first.
                        val job = MusicPlayer.coroutineScope.launch {
                            MusicPlayer.restoreQueue(service, playWhenReady)
                        }
                        // Storing the job lets a later search cancel this queue restore, and lets
                        // later prepare calls see it as active.
                        MusicPlayer.prepareJob = job
                        job.invokeOnCompletion(PrepareJobCompletion(startPlayback))
                    }
                }
            }

            fun c(mediaId: String, playWhenReady: Boolean) {
                AppLogger.log("MusicService", "onPrepareFromMediaId, $mediaId, playWhenReady = $playWhenReady")
                MusicPlayer.coroutineScope.launch {
                    MusicPlayer.playFromMediaId(mediaId)
                }
            }

            fun d(query: String, playWhenReady: Boolean, extras: Bundle?) {
                AppLogger.log("MusicService", "onPrepareFromSearch, query = $query, playWhenReady = $playWhenReady")
                val context = this@MusicService.applicationContext
                val searchExtras = extras ?: Bundle.EMPTY
                // A new search cancels any running prepare job, including a queue restore started
                // by b.
                MusicPlayer.prepareJob?.cancel()
                val job = MusicPlayer.coroutineScope.launch {
                    MusicPlayer.playFromSearch(context, query, searchExtras, playWhenReady)
                }
                MusicPlayer.prepareJob = job
                job.invokeOnCompletion(SearchJobCompletion())
            }

            fun e(uri: Uri) {}
        }

        inner class SessionQueueNavigator(compat: MediaSessionCompat) : b_2(compat) {
            override fun b(
                player: b1_2,
                windowIndex: Int
            ): MediaDescriptionCompat {
                // An invalid index gets an empty description instead of null.
                val description = if (MusicPlayer.isValidIndex(windowIndex)) {
                    MusicPlayer.queue.items.getOrNull(windowIndex)?.toMediaDescription()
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
