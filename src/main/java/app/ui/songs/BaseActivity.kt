/*
 * Provides a shared base for the app's screens: it applies the saved orientation and theme before
 * the activity is created, then wires up billing, cast session callbacks, local broadcasts,
 * preference changes, a media browser connection and optional interstitial ads, and tears them
 * down in onDestroy. Player events, whether they come from the local broadcasts or from the media
 * browser callback, are fanned out to every PlayerCallbacks object in listeners. Subclasses react
 * through open hooks such as onAppUpgradeStatus, onCloudLoginResult and onCloudAuthRecovery.
 * Activity results go through launchActivityForResult, which allows one launch at a time.
 */
package app.ui.songs

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.google.android.gms.cast.framework.Session
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.garrilin.R
import com.garrilin.ui.screens.main.MainActivity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import app.billing.ui.BillingManager
import app.config.CastSessionListener
import app.config.ThemeHelper
import app.dialogs.AddSourceDialog
import app.engagement.InterstitialAdManager
import app.menu.dispatch.getParcelableExtraCompat
import app.menu.dispatch.isSupported
import app.menu.dispatch.registerLocalReceiver
import app.menu.dispatch.sendRefreshSongList
import app.menu.dispatch.showToastRes
import app.menu.dispatch.unregisterLocalReceiver
import app.source.CloudSource
import app.source.MusicSource
import app.ui.nowplaying.BaseNowPlayingFragment
import app.util.AppUtil
import app.util.Logger2
import app.util.SettingsStore
import player.PlayerCallbacks
import source.util.SourceListener
import source.util.SourceUtil
import ui.widget.FullScreenDialog

abstract class BaseActivity : AppCompatActivity(),
    PlayerCallbacks,
    PurchasesUpdatedListener,
    SharedPreferences.OnSharedPreferenceChangeListener {
    private var pendingRequestCode: Int? = null
    private var loadingDialog: FullScreenDialog? = null
    /**
     * Holds the BillingManager created in onCreate; purchase queries and purchase updates go
     * through it, and onDestroy calls destroy on it.
     */
    var playbackManager: BillingManager? = null
    @JvmField
    var adManager: InterstitialAdManager? = null
    /**
     * Callback stored by showWebDavLogin for the login dialog's result.
     */
    var loginCallback: SourceListener? = null
    /** The screen's accent colour, taken from its artwork palette. */
    var accentColor: Int = 0

    /**
     * Built on first access; onCreate calls connect on it and onDestroy disconnects it.
     */
    val mediaBrowser: MediaBrowserCompat by lazy {
        MediaBrowserFactory(this).invoke() as MediaBrowserCompat
    }
    /**
     * Set when the media browser connects and reset to null on suspension or failure, so it is
     * null before any connection.
     */
    protected var mediaController: MediaControllerCompat? = null


    /**
     * Holds the result launcher created in onCreate; launchActivityForResult refuses to launch
     * while it is null.
     */
    private var activityLauncher: ActivityResultHolder<Intent, ActivityResult>? = null
    /**
     * True while a launch from launchActivityForResult is in flight; a second request made
     * meanwhile is answered at once with RESULT_CANCELED.
     */
    var launcherActive = false

    /**
     * Created in onCreate and set to null in onDestroy.
     */
    var castHelper: PermissionRequester? = null
    /** The screen's permission requester (castHelper under its plain name). */
    val permissionRequester: PermissionRequester? get() = castHelper

    /**
     * Purchases are processed only for an OK response with a non-null list; the work runs in
     * lifecycleScope, so it is cancelled once the activity is destroyed.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            // Launch the coroutine using the activity's lifecycleScope
            lifecycleScope.launch {
                // Now call the suspend function from within a coroutine
                playbackManager?.processPurchases(purchases)
            }
        }
    }

    var bottomSheetBehavior: BottomSheetBehavior<View>? = null

    var adsEnabled: Boolean = false

    /**
     * Attaches the now-playing bottom sheet; until this is called, onBackPressed and onNewIntent
     * leave the sheet alone.
     */
    fun createNowPlayingHolder(playerView: View) {
        bottomSheetBehavior = BottomSheetBehavior.from(playerView)
    }

    open fun getNowPlayingView(): View? {
        return null
    }

    /**
     * Receivers of the player events fanned out by the dispatch methods below; cleared in
     * onDestroy. A listener must not add or remove entries during dispatch, since changing an
     * ArrayList while a for loop walks it throws ConcurrentModificationException.
     */
    val listeners = ArrayList<PlayerCallbacks>()

    /**
     * Final so subclasses cannot skip the dispatch to listeners; also reached from the
     * artist-info-changed broadcast, which passes its name extra as the song id.
     */
    @CallSuper
    final override fun onSongSelected(songId: String?) {
        for (l in listeners) {
            l.onSongSelected(songId)
        }
    }

    /**
     * Also reached from the metadata broadcast, which passes its file id as the action and its
     * file type as the value.
     */
    @CallSuper
    final override fun onStatusUpdate(action: String?, value: String?) {
        for (l in listeners) {
            l.onStatusUpdate(action, value)
        }
    }

    /**
     * Also reached from the refresh-song-list broadcast.
     */
    @CallSuper
    override fun onRelease() {
        for (l in listeners) {
            l.onRelease()
        }
    }

    /**
     * Called from mediaBrowserCallback.onConnected even when building the media controller failed.
     */
    @CallSuper
    override fun onMediaBrowserConnected() {
        for (l in listeners) {
            l.onMediaBrowserConnected()
        }
    }

    /**
     * The back press goes first to fragments in manager order, and the first BaseFragment whose
     * handleBackPress returns true consumes it. Otherwise an expanded bottom sheet is collapsed,
     * and the default back action runs only when there is no sheet or it is not expanded.
     */
    override fun onBackPressed() {
        val fragments = supportFragmentManager.getFragments()

        for (i in fragments.indices) {
            if (fragments.get(i) is BaseFragment) {
                if ((fragments.get(i) as BaseFragment).handleBackPress()) {
                    return
                }
            }
        }
        if (bottomSheetBehavior == null || bottomSheetBehavior!!.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            super.onBackPressed()
        } else {
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    open fun onAppUpgradeStatus() {
    }

    open fun onCloudLoginResult(loginSuccess: Boolean) {
    }

    open fun onCloudAuthRecovery(source: CloudSource, result: Intent?) {
    }

    /**
     * Only a failed cast session start has a visible effect, a toast; the other callbacks do
     * nothing.
     */
    private val castSessionListener: CastSessionListener = object : CastSessionListener() {
        override fun onSessionStarting(session: Session) {
        }

        override fun onSessionStarted(session: Session, sessionId: String) {
        }

        override fun onSessionStartFailed(session: Session, i: Int) {
            this@BaseActivity.showToastRes(R.string.failed_cast)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            // The stored orientation is a numeric string: "1" gives sensor portrait, "2" gives
            // sensor landscape, and anything else, including a missing or non-numeric value such
            // as "abc", gives the user's setting.
            val screenOrientation = SettingsStore.preferences?.getString("screen_orientation", "0") ?: "0"
            val orientationValue = screenOrientation.toIntOrNull() ?: 0
            val screenOrientationEnum: Int = when (orientationValue) {
                1 -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                2 -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                else -> ActivityInfo.SCREEN_ORIENTATION_USER
            }
            requestedOrientation = screenOrientationEnum
            // The theme has to be set before super.onCreate so that views are inflated with it;
            // the stored id is mapped through ThemeHelper.resolveTheme.
            val appTheme = SettingsStore.preferences?.getInt("app_theme", 100) ?: 100
            setTheme(ThemeHelper.resolveTheme(appTheme, this).resValue)
            // On API 35 and newer the EdgeToEdge style is layered on with force false, so it only
            // fills attributes the theme has not already set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                theme?.applyStyle(R.style.EdgeToEdge, false)
            }
        } catch (e: Exception) {
            // Setup failures are reported to Crashlytics, except CancellationException, and any
            // failure of the reporting itself is swallowed, so creation always goes on to
            // super.onCreate.
            try {
                if (e !is CancellationException) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            } catch (_: Exception) {
            }
        }
        super.onCreate(savedInstanceState)

        val contract = ActivityResultContracts.StartActivityForResult()
        activityLauncher = ActivityResultHolder(this, contract)

        // Registers for cast session events only when a cast context is available; onDestroy
        // removes the same listener.
        AppUtil.getCastContext(this)?.sessionManager?.addSessionManagerListener(
            castSessionListener, Session::class.java
        )

        // Each action here is mapped to a callback by broadcastReceiver, so an action added here
        // needs a matching branch there.
        val filter = IntentFilter().apply {
            addAction("com.garrilin.broadcast.refresh_song_list")
            addAction("com.garrilin.broadcast.update_metadata")
            addAction("com.garrilin.broadcast.app_upgrade_status")
            addAction("com.garrilin.broadcast.cloud_auth_error")
            addAction("com.garrilin.broadcast.artist_info_changed")
        }
        registerLocalReceiver(broadcastReceiver, filter)

        // Preference changes arrive in onSharedPreferenceChanged until onDestroy unregisters this
        // listener.
        SettingsStore.preferences?.registerOnSharedPreferenceChangeListener(this)

        castHelper = PermissionRequester(this)

        mediaBrowser.connect()

        loadingDialog = FullScreenDialog(this)
        // Purchases are queried once the billing client connects, and again on every onResume.
        playbackManager = BillingManager(this, this)
        playbackManager?.runWhenConnected {
            lifecycleScope.launch {
                playbackManager?.queryPurchases()
            }
        }
        // When isSupported returns true, ads stay off and the ad SDK is not initialized at all.
        if (isSupported(this)) {
            adsEnabled = false
        } else {
            val appLovinSdk = AppLovinSdk.getInstance(getApplicationContext())
            // If the SDK is already initialized, ads are enabled at once; otherwise initialize is
            // called, and only its completion callback sets adsEnabled.
            if (appLovinSdk.isInitialized()) {
                adsEnabled = true
            } else {
                val settings = appLovinSdk.settings
                if (settings != null) {
                    settings.setMuted(true)
                    settings.setVerboseLogging(false)
                }
                val sdkKey = getString(R.string.applovin_sdk)
                appLovinSdk.initialize(
                    AppLovinSdkInitializationConfiguration.builder(sdkKey)
                        .setMediationProvider("max")
                        .build()
                ) {
                    // AppLovin SDK is initialized
                    adsEnabled = true
                }
            }
        }
        // The ad manager is created here only if adsEnabled is already true at this point, which
        // is the already-initialized case; the completion callback above sets the flag but creates
        // no manager.
        if (adManager == null && adsEnabled && !isSupported(this)) {
            adManager = InterstitialAdManager(this)
        }
    }


    /**
     * Unregisters the cast, preference and broadcast listeners, drops the player listeners,
     * disconnects the media browser, destroys billing and releases the ad, all before
     * super.onDestroy.
     */
    override fun onDestroy() {
        AppUtil.getCastContext(this)?.sessionManager?.removeSessionManagerListener(
            castSessionListener, Session::class.java
        )
        SettingsStore.preferences?.unregisterOnSharedPreferenceChangeListener(this)
        unregisterLocalReceiver(broadcastReceiver)
        listeners.clear()
        mediaBrowser.disconnect()
        playbackManager?.destroy()
        adsEnabled = false
        castHelper = null
        releaseInterstitialAd()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // An OPEN_NOW_PLAYING intent delivered to an existing instance expands the now-playing
        // sheet if one is attached.
        if (intent?.action == "OPEN_NOW_PLAYING") {
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onResume() {
        super.onResume()
        // Must set AudioStream - to control volume by hardware button
        volumeControlStream = AudioManager.STREAM_MUSIC
        // Requeries purchases on every resume, in addition to the query made when billing first
        // connects.
        playbackManager?.let {
            lifecycleScope.launch {
                it.queryPurchases()
            }
        }
    }

    /**
     * Routes the local broadcasts registered in onCreate to the activity's callbacks; an intent
     * without an action is ignored.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action ?: return
            when (action) {
                "com.garrilin.broadcast.update_metadata" ->
                    onStatusUpdate(intent.getStringExtra("file_id"), intent.getStringExtra("file_type"))

                "com.garrilin.broadcast.artist_info_changed" -> onSongSelected(intent.getStringExtra("name"))

                "com.garrilin.broadcast.refresh_song_list" -> onRelease()

                "com.garrilin.broadcast.app_upgrade_status" -> {
                    // If isSupported now returns true, the interstitial ad is released before the
                    // subclass hook runs.
                    if (isSupported(this@BaseActivity)) {
                        releaseInterstitialAd()
                    }
                    onAppUpgradeStatus()
                }

                "com.garrilin.broadcast.cloud_auth_error" -> {
                    // Recovery is offered only when the id is present, names a known CloudSource
                    // and that source is logged in; each failed check is logged and the broadcast
                    // is dropped.
                    val sourceId = intent.getStringExtra("source_id")
                    if (sourceId == null) {
                        Logger2.log(action, "sourceId not found")
                        return
                    }
                    val source = SourceUtil.getSource(sourceId)
                    if (source == null) {
                        Logger2.log(action, "$sourceId not found")
                        return
                    }
                    if (source !is CloudSource) {
                        Logger2.log(action, "$sourceId is not a cloud source")
                        return
                    }

                    if (!source.isLoggedIn(this@BaseActivity)) {
                        Logger2.log(action, "$sourceId is not logged in")
                        return
                    }
                    onCloudAuthRecovery(
                        source,
                        intent.getParcelableExtraCompat("recovery_intent", Intent::class.java)
                    )
                }
            }
        }
    }

    /**
     * Orientation and theme changes recreate the screen so that onCreate applies them again.
     */
    @CallSuper
    final override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        when (key) {
            "screen_orientation", "app_theme" -> {
                recreate()
            }

            "show_album_Art", "grid_mode_span_count", "now_playing_style", "display_visualizer_in_now_playing" -> {
                // Of the keys in this branch, only the visualizer toggle acts here: it broadcasts
                // a song list refresh and updates an attached now-playing fragment in place.
                if (key == "display_visualizer_in_now_playing") {
                    sendRefreshSongList()
                    val fNowPlaying =
                        supportFragmentManager.findFragmentById(R.id.fragNowPlaying)
                    if (fNowPlaying != null && fNowPlaying is BaseNowPlayingFragment && fNowPlaying.isAdded) {
                        fNowPlaying.updateVisualizerVisibility()
                    }
                }

            }
        }

        // MainActivity also recreates for layout keys; for example, changing listing_item_size
        // recreates only MainActivity, and other screens ignore it.
        if (this is MainActivity) {
            when (key) {
                "show_album_Art", "grid_mode_span_count", "library_show_artists_list", "library_show_songs_list",
                "now_playing_style" -> {
                    recreate()
                }
                "library_show_albums_list" ->{
                    recreate()
                }
                "display_artist_type" ->{
                    recreate()
                }
                "library_show_genre_list" ->{
                    recreate()
                }
                "library_show_bookmarks_list" ->{
                    recreate()
                }
                "highlight_current_playing_track" -> {
                    recreate()
                }

                "show_data_tags", "listing_item_size" -> {
                    recreate()
                }

                "show_bottom_navigation_in_main_screen" -> {
                    recreate()
                }
            }

        }
    }

    fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
    }

    /**
     * The user cannot dismiss the dialog; callers close it with dismissLoadingDialog. Errors while
     * showing it are reported to Crashlytics instead of being thrown.
     */
    fun showLoadingDialog() {
        try {
            loadingDialog?.setCancelable(false)
            loadingDialog?.show()
        } catch (e: Exception) {
            try {
                if (e !is CancellationException) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            } catch (_: Exception) {
            }
        }
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }

    @JvmField
    val mediaBrowserCallback: MediaBrowserCompat.ConnectionCallback = object : MediaBrowserCompat.ConnectionCallback() {
        // A failed controller build is only logged, so this call leaves mediaController unset, and
        // listeners are still told that the browser connected.
        override fun onConnected() {
            try {
                mediaController = MediaControllerCompat(this@BaseActivity, mediaBrowser.sessionToken)
            } catch (e: Exception) {
                Logger2.logError("mediaControllerCompat", e)
            }
            this@BaseActivity.onMediaBrowserConnected()
        }

        override fun onConnectionSuspended() {
            mediaController = null
        }

        override fun onConnectionFailed() {
            mediaController = null
        }
    }

    /**
     * Stores the callback in loginCallback, then opens AddSourceDialog titled with the source's
     * title; the URL and user name arguments are added only when they are non-null.
     */
    fun showWebDavLogin(source: MusicSource, url: String?, userName: String?, callback: SourceListener?){
        loginCallback = callback
        val title = source.getTitle(this)
        val loginFragment: AddSourceDialog = AddSourceDialog()
        val bundle = Bundle()
        bundle.putString("ARG_TITLE", title)
        if (url != null) {
            bundle.putString("ARG_URL", url)
        }
        if (userName != null) {
            bundle.putString("ARG_USERNAME", userName)
        }
        loginFragment.arguments = bundle
        loginFragment.show(supportFragmentManager, "WebDavLoginFragment")
    }

    @Suppress("LocalVariableName")
    fun observeCloudLogin(sourceId: String): MutableLiveData<Boolean> {
        val _login_state = MutableLiveData<Boolean>()
        val source = SourceUtil.getSource(sourceId)
        if (source !is CloudSource) {
            error("Invalid cloud source")
        }
        val loginResult = source.login(this)
        loginResult.observe(
            this, CloudLoginObserver(
                this,
                sourceId,
                loginResult,
                _login_state
            )
        )
        return _login_state
    }

    /**
     * Launches one intent at a time. If a launch is already active, no launcher exists or no
     * activity handles the intent, the callback is invoked at once with RESULT_CANCELED and null
     * data. Within this method, launcherActive is cleared only in the no-activity case.
     */
    fun launchActivityForResult(
        intent: Intent,
        callback: ActivityResultCallback<ActivityResult>
    ) {
        if (!launcherActive && activityLauncher != null) {
            launcherActive = true
            activityLauncher!!.pendingResult = PermissionLauncherHolder(this, callback)
            try {
                activityLauncher!!.launcher.launch(intent)
            } catch (e: ActivityNotFoundException) {
                launcherActive = false
                callback.onActivityResult(
                    ActivityResult(
                        RESULT_CANCELED, null
                    )
                )
            }
        } else {
            if (launcherActive) {
                Logger2.recordLog("W", "Logger", "activityResultLauncher is already active")
                Logger2.logDebugOnly("activityResultLauncher is already active")
            } else {
                Logger2.recordLog("W", "Logger", "activityResultLauncher is null")
                Logger2.logDebugOnly("activityResultLauncher is null")
            }
            callback.onActivityResult(
                ActivityResult(
                    RESULT_CANCELED, null
                )
            )
        }
    }

    /**
     * Shows the interstitial ad when one is loaded and due; does nothing without ads.
     */
    fun tryShowInterstitialAd() {
        adManager?.tryShowAd()
    }

    /**
     * The manager is marked disabled in finally even if release or destroy throws, and adManager
     * is cleared in every case; with no manager this only sets the field to null.
     */
    fun releaseInterstitialAd(){
        adManager?.let { m ->
            try {
                m.release()
                m.interstitialAd?.destroy()
            } catch (e:Exception){
                try {
                    if (e !is CancellationException) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                } catch (_: Exception) {
                }
            } finally {
                m.disabled = true
            }
        }
        adManager = null
    }

}
