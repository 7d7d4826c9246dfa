/*
 * Sets up process-wide state at startup and builds the media playback stack on demand. onCreate
 * first opens the song database and the shared preferences. It then initializes every source in
 * SourceUtil, sets the storage paths, reads the pro flag and tags crash and analytics reports.
 * Last, it registers a process lifecycle observer that toggles isForeground. initPlayer chains a
 * read-only external cache over a size-limited internal cache over HTTP, and from that chain
 * builds the data source factory, the download manager and the media source factory, all sharing
 * one database provider.
 */
package com.garrilin

import com.google.firebase.crashlytics.FirebaseCrashlytics

import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache

import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.database.DatabaseProvider

import app.config.StoragePaths

import app.db.AppDatabase

import player.source.AppSongDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.DefaultDataSource

import com.google.android.exoplayer2.offline.DownloadManager

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory

import com.google.android.exoplayer2.source.DefaultMediaSourceFactory

import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy

import com.google.firebase.analytics.FirebaseAnalytics

import source.util.SourceUtil

import com.garrilin.source.sync.FileRetriever

import android.app.Application
import android.os.Bundle
import android.os.Environment

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import com.bumptech.glide.Glide
import com.safedk.android.internal.DexBridge
import com.safedk.android.utils.Logger

import app.util.AppSignatureHelper
import app.util.Logger2
import app.util.SettingsStore

/**
 * Holds the lazily created caches, database helper, download manager and media source factory. Each one is built
 * at most once per process.
 */
class MainApplication : Application() {
    /**
     * Null until initPlayer runs. Its non-null value is also the guard that stops initPlayer from
     * building everything twice.
     */
    var mediaSourceFactory: DefaultMediaSourceFactory? = null
    var dataSourceFactory: AppSongDataSource.Factory? = null
    private set
    private var internalCache: SimpleCache? = null
    private var databaseHelper: DatabaseProvider? = null
    /**
     * Stays null when initPlayer finds no external music folder, because downloads are stored only
     * in externalCache.
     */
    var downloadManager: DownloadManager? = null
    private set
    private var syncHelper: FileRetriever? = null
    /**
     * Lives in the app's external music folder and has no evictor, so nothing is removed to save
     * space. It stays null when that folder is unavailable.
     */
    var externalCache: SimpleCache? = null
    private set
    /**
     * Set by ForegroundObserver. It stays false if registering the observer fails.
     */
    var isForeground = false
    private set

    /**
     * Exposed as a plain field for Java callers and set in onCreate from the upgrade_to_pro
     * preference.
     */
    @JvmField
    var isPro = false
    fun initPlayer() {
        // SimpleCache allows only one instance per directory, so this early return keeps a
        // repeated call from opening externalCache a second time.
        if (mediaSourceFactory != null) return
        val httpDataSourceFactory = DefaultHttpDataSource.Factory().apply {
            setAllowCrossProtocolRedirects(true)
        }
        // Inner layer: reads and fills the LRU internal cache and falls back to HTTP on a miss.
        val cacheSourceFactory = CacheDataSource.Factory().apply {
            setCache(getInternalCache())
            setUpstreamDataSourceFactory(httpDataSourceFactory)
            setFlags(2)
        }
        var cacheSourceFactory2: CacheDataSource.Factory? = null
        // getExternalFilesDir returns null when shared storage is unavailable. The external layer
        // and downloads are then skipped.
        val musicFolder = getExternalFilesDir(Environment.DIRECTORY_MUSIC)
        if (musicFolder != null) {
            externalCache =
                SimpleCache(musicFolder, NoOpCacheEvictor(), getDatabaseHelper())
            // Outer layer: reads externalCache first and falls back to the inner layer. The null
            // write sink makes this layer read-only, so playback never writes into the download
            // store.
            cacheSourceFactory2 = CacheDataSource.Factory().apply {
                setCache(externalCache!!)
                setUpstreamDataSourceFactory(cacheSourceFactory)
                setFlags(2)
                setCacheWriteDataSinkFactory(null)
            }
        }
        val upstreamFactory: DefaultDataSource.Factory
        // DefaultDataSource handles local file, asset and content URIs itself and passes network
        // URIs to the chosen cache chain.
        upstreamFactory = if (cacheSourceFactory2 != null) {
            DefaultDataSource.Factory(this, cacheSourceFactory2)
        } else {
            DefaultDataSource.Factory(this, cacheSourceFactory)
        }
        val dataSourceFactory = AppSongDataSource.Factory(upstreamFactory, this)
        this.dataSourceFactory = dataSourceFactory

        // set download manager
        if (externalCache != null) {
            // Downloads are written into externalCache, tracked in the shared database and fetched
            // through dataSourceFactory. Runnable::run runs each task inline on the thread that
            // submits it.
            downloadManager =
                DownloadManager(this, getDatabaseHelper(), externalCache!!, dataSourceFactory, Runnable::run)
                    .apply {
                        maxParallelDownloads = 3
                    }
        }

        val retryPolicy = DefaultLoadErrorHandlingPolicy()
        val extractorsFactory = DefaultExtractorsFactory()
        // Lets streams without a seek index be seeked by assuming a constant bitrate.
        extractorsFactory.setConstantBitrateSeekingEnabled(true)
        val defaultMediaSourceFactory = DefaultMediaSourceFactory(dataSourceFactory, extractorsFactory)
        this.mediaSourceFactory = defaultMediaSourceFactory
        defaultMediaSourceFactory.setLoadErrorHandlingPolicy(retryPolicy)
    }


    fun getInternalCache(): SimpleCache {
        // The size preference is read only when the cache is first built, so a later change
        // applies only in a new process.
        if (internalCache == null) {
            // The value is megabytes stored as text. A missing store, a missing key or non-numeric
            // text all give 100, and "250" gives 250 × 1024 × 1024 = 262,144,000 bytes before
            // eviction starts.
            val cacheSizeStr = SettingsStore.preferences?.getString("max_exoplayer_cache_size", "100")
            val cacheSize = cacheSizeStr?.toLongOrNull() ?: 100L
            internalCache = SimpleCache(
                cacheDir,
                LeastRecentlyUsedCacheEvictor(cacheSize * 1024 * 1024),  // size in MB
                getDatabaseHelper()
            )
        }
        return internalCache!!
    }

    /**
     * One provider serves both caches and the download manager. Building it from
     * applicationContext avoids holding a shorter-lived context.
     */
    fun getDatabaseHelper(): DatabaseProvider {
        if (databaseHelper == null) {
            // StandaloneDatabaseProvider opens "exoplayer_internal.db", version 1.
            databaseHelper = StandaloneDatabaseProvider(applicationContext)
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
        // Drops Glide's in-memory caches when the system runs low on memory. Its disk cache is not
        // touched.
        Glide.get(this).clearMemory()
    }

    override fun onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/garrilin/MainApplication;->onCreate()V")
        DexBridge.appClassOnCreateBefore(this)
        super.onCreate()
        // The database and preferences are created only when not already set, and before the
        // sources are initialized below.
        if (AppDatabase.sharedInstance == null) {
            AppDatabase.sharedInstance = AppDatabase(this, "SongDatabase.db", null, 5)
        }
        if (SettingsStore.preferences == null) {
            // packageName + "_preferences" is the file Android's default shared preferences use,
            // so PreferenceManager's default preferences and this store see the same values.
            SettingsStore.preferences =
                getSharedPreferences(
                    packageName + "_preferences",
                    MODE_PRIVATE
                )
        }
        // Runs after the database and preferences exist.
        SourceUtil.sources.forEach { it.init(this) }

        val filesPath = getExternalFilesDir(null)?.absolutePath
        StoragePaths.artworkDir = "$filesPath/.artwork"
        StoragePaths.customThumbnailsDir = "$filesPath/custom_thumbnails"

        // check if the app is pro version
        isPro = SettingsStore.preferences?.getBoolean("upgrade_to_pro", false) ?: false
        // Any failure while tagging reports is swallowed, so startup continues.
        try {
            // sha1 hash of the app signature
            val sha1 = AppSignatureHelper.getAppSignatureHash(this@MainApplication)
            val errorReporter: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()
            errorReporter.setCustomKey("is_pro_version", isPro.toString())
            sha1?.let {
                errorReporter.setCustomKey("sha1_signature", it)
            }
            // The same values become default parameters attached to every later analytics event.
            // The signature key is left out when the hash is null.
            val bundle = Bundle()
            bundle.putString("device_os", "android")
            bundle.putInt("version_code", 122)
            bundle.putString("version_name", "1.2.35")
            bundle.putBoolean("is_pro_version", isPro)
            sha1?.let {
                bundle.putString("sha1_signature", it)
            }
            val analytics = FirebaseAnalytics.getInstance(this)
            val parameters = Bundle(bundle)
            analytics.setDefaultEventParameters(parameters)
        } catch(e: Exception){
            // no worries
        }

        // use lifecycle observer
        ForegroundObserver().apply {
            // A registration failure is logged and leaves isForeground false.
            try {
                ProcessLifecycleOwner.get().lifecycle.addObserver(this)
            } catch (e: Exception) {
                Logger2.logException(e)
            }
        }
    }

    /**
     * ProcessLifecycleOwner reports start when the first activity starts and stop shortly after
     * the last one stops, so the flag describes the whole app rather than one screen.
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
        const val DEFAULT_VALUE = 0
    }
}
