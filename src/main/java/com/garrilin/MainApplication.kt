package com.garrilin

import reporting.ErrorReporter
import reporting.SetUserProperty

import cache.CacheSourceFactory
import cache.LeastRecentlyUsedEvictor
import cache.NoOpEvictor
import cache.PlayerCache

import database.DatabaseHelper
import database.DatabaseProvider

import app.config.StoragePaths

import db.AppDatabase

import player.source.AppSongDataSource
import datasource.HttpDataSourceFactory
import player.source.UpstreamSource

import support.AppContextHolder
import support.DownloadNotifier

import download.DownloadManager

import extractor.ReadyFlag

import media.MediaSourceBuilder

import player.RetryDelayPolicy

import components.AppComponents

import analytics.Analytics

import source.util.SourceUtil

import com.garrilin.source.sync.FileRetriever

import android.app.Application
import android.os.Bundle
import android.os.Environment

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import com.bumptech.glide.Glide
import com.google.android.gms.internal.measurement.L_2
import com.safedk.android.internal.DexBridge
import com.safedk.android.utils.Logger

import app.util.AppSignatureHelper
import app.util.Logger2
import app.util.SettingsStore

/**
 * Holds the lazily created caches, database helper, download manager and player. Each one is built
 * at most once per process.
 */
class MainApplication : Application() {
    var player: MediaSourceBuilder? = null
    private var mediaSourceFactory: AppSongDataSource.Factory? = null
    private var internalCache: PlayerCache? = null
    private var databaseHelper: DatabaseHelper? = null
    private var downloadManager: DownloadManager? = null
    private var syncHelper: FileRetriever? = null
    var externalCache: PlayerCache? = null
    private set
    var isForeground = false
    private set

    /**
     * Loaded from preferences in onCreate and false before that. JvmField exposes it to Java as a
     * plain field.
     */
    @JvmField
    var isPro = false
    fun initPlayer() {
        // Repeated calls keep the first player and its factories.
        if (player != null) return
        val httpDataSourceFactory = HttpDataSourceFactory.Builder().apply {
            allowCrossProtocolRedirects = true
        }
        val cacheSourceFactory = CacheSourceFactory.Builder().apply {
            cache = getInternalCache()
            upstreamDataSourceFactory = httpDataSourceFactory
            flags = 2
        }
        var cacheSourceFactory2: CacheSourceFactory.Builder? = null
        // This is null when shared storage is unavailable. In that case there is no external cache
        // and no download manager, and playback reads only the internal cache and then HTTP.
        val musicFolder = getExternalFilesDir(Environment.DIRECTORY_MUSIC)
        if (musicFolder != null) {
            externalCache =
                PlayerCache(musicFolder, NoOpEvictor(), getDatabaseHelper())
            // Read chain: external cache, then the internal cache on a miss, then HTTP.
            cacheSourceFactory2 = CacheSourceFactory.Builder().apply {
                cache = externalCache!!
                upstreamDataSourceFactory = cacheSourceFactory
                flags = 2
                // Playback never writes to the external cache; misses pass to the internal cache.
                readOnly = true
            }
        }
        val upstreamFactory: UpstreamSource.Factory
        upstreamFactory = if (cacheSourceFactory2 != null) {
            UpstreamSource.Factory(this, cacheSourceFactory2)
        } else {
            UpstreamSource.Factory(this, cacheSourceFactory)
        }
        val mediaSourceFactory = AppSongDataSource.Factory(upstreamFactory, AppContextHolder(this))
        this.mediaSourceFactory = mediaSourceFactory

        // set download manager
        if (externalCache != null) {
            downloadManager =
                DownloadManager(this, getDatabaseHelper(), externalCache!!, mediaSourceFactory, DownloadNotifier())
                    .apply {
                        // Changed only when different. pendingMessages is raised before the
                        // message is sent.
                        if (maxParallelDownloads != 3) {
                            maxParallelDownloads = 3
                            pendingMessages++
                            handler.obtainMessage(4, 3, 0).sendToTarget()
                        }
                    }
        }

        val retryPolicy = RetryDelayPolicy()
        val readyFlag = ReadyFlag()
        // Set under the flag's own lock, so threads that synchronize on it see the write.
        synchronized(readyFlag) {
            readyFlag.ready = true
        }
        val player = MediaSourceBuilder(mediaSourceFactory, readyFlag)
        this.player = player
        player.setRetryPolicy(retryPolicy)
    }


    /**
     * Sized once. Later preference changes do not resize an existing cache.
     */
    fun getInternalCache(): PlayerCache {
        if (internalCache == null) {
            // The size is stored as a string in MB, and missing or non-numeric values fall back to
            // 100. For example, "250" gives 250 * 1024 * 1024 = 262,144,000 bytes.
            val cacheSizeStr = SettingsStore.preferences?.getString("max_exoplayer_cache_size", "100")
            val cacheSize = cacheSizeStr?.toLongOrNull() ?: 100L
            internalCache = PlayerCache(
                cacheDir,
                LeastRecentlyUsedEvictor(cacheSize * 1024 * 1024),  // size in MB
                getDatabaseHelper()
            )
        }
        return internalCache!!
    }

    /**
     * Shared by the internal and external caches.
     */
    fun getDatabaseHelper(): DatabaseProvider {
        if (databaseHelper == null) {
            databaseHelper = DatabaseHelper(applicationContext, "exoplayer_internal.db", null, 1)
        }
        return databaseHelper!!
    }

    fun getSyncHelper(): FileRetriever {
        if (syncHelper == null) {
            syncHelper = FileRetriever()
        }
        return syncHelper!!
    }

    override fun onLowMemory() {
        super.onLowMemory()
        Glide.b(this).a()
    }

    override fun onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/garrilin/MainApplication;->onCreate()V")
        DexBridge.appClassOnCreateBefore(this)
        super.onCreate()
        // Preferences are created here, before getInternalCache can read them. A read before this
        // point falls back to 100 MB.
        if (AppDatabase.instance == null) {
            AppDatabase.instance = AppDatabase(this, "SongDatabase.db", null, 5)
        }
        if (SettingsStore.preferences == null) {
            // Same file name as the default shared preferences, so settings screens using the
            // default file see these values.
            SettingsStore.preferences =
                getSharedPreferences(
                    packageName + "_preferences",
                    MODE_PRIVATE
                )
        }
        SourceUtil.sources.forEach { it.init(this) }

        val filesPath = getExternalFilesDir(null)?.absolutePath
        StoragePaths.artworkDir = "$filesPath/.artwork"
        StoragePaths.customThumbnailsDir = "$filesPath/custom_thumbnails"

        // check if the app is pro version
        isPro = SettingsStore.preferences?.getBoolean("upgrade_to_pro", false) ?: false
        // Any reporting failure is swallowed, so startup continues.
        try {
            // sha1 hash of the app signature
            val sha1 = AppSignatureHelper.getAppSignatureHash(this@MainApplication)
            val errorReporter: ErrorReporter = AppComponents.component().errorReporter
            val workers = errorReporter.workers
            workers.worker.submit(SetUserProperty(errorReporter, "is_pro_version", isPro.toString()))
            // The signature property is sent only when a hash was obtained.
            sha1?.let {
                workers.worker.submit(SetUserProperty(errorReporter, "sha1_signature", it))
            }
            val bundle = Bundle()
            bundle.putString("device_os", "android")
            bundle.putInt("version_code", 122)
            bundle.putString("version_name", "1.2.35")
            bundle.putBoolean("is_pro_version", isPro)
            sha1?.let {
                bundle.putString("sha1_signature", it)
            }
            val analytics = Analytics.get()
            val parameters = Bundle(bundle)
            val measurement = analytics.a
            measurement.c(L_2(measurement, parameters))
        } catch(e: Exception){
            // no worries
        }

        // use lifecycle observer
        ForegroundObserver().apply {
            // If registration fails, it is only logged, and isForeground stays false.
            try {
                ProcessLifecycleOwner.get().lifecycle.addObserver(this)
            } catch (e: Exception) {
                Logger2.logException(e)
            }
        }
    }

    /**
     * isForeground is true between the process onStart and onStop, that is, while any activity is
     * started. ProcessLifecycleOwner sends onStop with a short delay, so rotations do not toggle
     * it.
     */
    inner class ForegroundObserver : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {}
        override fun onStart(owner: LifecycleOwner) {
            isForeground = true
        }

        override fun onResume(owner: LifecycleOwner) {}
        override fun onPause(owner: LifecycleOwner) {}
        override fun onStop(owner: LifecycleOwner) {
            isForeground = false
        }

        override fun onDestroy(owner: LifecycleOwner) {}
    }

    companion object {
        private const val DEFAULT_VALUE = 0
    }
}
