/*
 * Hosts the main screen: a drawer, a toolbar, a bottom navigation bar and a bottom sheet for the
 * player, built by hand from activity_main in onCreate. onCreate also starts the in-app update
 * check, restores the start page saved under "start_page_library", may ask for a review, checks
 * Play Services and requests media and notification permissions. Page switches are posted through
 * mainHandler with a 100 ms delay, and drawer choices write the start-page preference so the next
 * launch reopens the same page. onDestroy releases the update helper, drops pending posts and
 * clears binding, which the later callbacks check before touching views.
 */
package com.garrilin.ui.screens.main

import android.app.SearchManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ShareCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.navigation.NavigationView
import com.safedk.android.utils.Logger
import com.garrilin.R
import com.garrilin.ui.screens.blacklist.BlacklistActivity
import com.garrilin.ui.screens.settings.SettingsActivity
import com.garrilin.ui.views.image.CircleImageView
import app.engagement.EngagementManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.ui.listeners.BottomNavigationListener
import app.util.AppUtil
import app.databinding.ArtistItemBinding
import app.databinding.BottomNavBinding
import app.dialogs.ClickHandler
import app.dialogs.ThemePickerDialog
import app.engagement.MaybeRequestReviewCoroutine
import app.engagement.ResumeUpdateCallback
import app.engagement.UpdateInfoCallback
import app.menu.dispatch.hasAudioPermission
import app.menu.dispatch.hasPermission
import app.menu.dispatch.hideMenuItem
import app.menu.dispatch.isAccountItemVisible
import app.menu.dispatch.isProfileEmailVisible
import app.menu.dispatch.showToast
import app.menu.dispatch.showToastRes
import app.source.CloudSource
import app.ui.listeners.ClearDialogListener
import app.ui.listeners.DispatchRunnable
import app.ui.listeners.DownloadedOnlyListener
import app.ui.listeners.IntentClickListener
import app.ui.listeners.ShowFragmentRunnable
import app.ui.listeners.SleepTimerDialogListener
import app.ui.listeners.SourceAccountCoroutine
import app.ui.listeners.SyncCallback
import app.ui.listeners.TabSelectRunnable
import app.ui.listeners.TimerCancelListener
import app.ui.songs.BaseActivity
import app.ui.songs.BaseFragment
import app.util.Logger2
import app.util.SettingsStore
import app.util.SettingsStore as Prefs
import app.util.Logger2 as AppLogger
import player.MusicPlayer as PlayerManager
import app.callbacks.FolderFragmentRunnable as OpenLocalLibraryAction
import app.callbacks.ActivityFragmentRunnable as OpenPlaylistsAction
import app.ui.listeners.ShowDefaultFragmentRunnable as OpenLibraryTask
import app.util.DialogActions as Navigator
import app.engagement.AppUpdatePromptManager as AppUpdateHelper
import app.databinding.DrawerNavBinding
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.Player
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import music.requests.Account
import player.MusicPlayer
import player.reloadSavedQueue
import u12b.ueduec.bi
import u12bi.uefi.pk

/**
 * Receives drawer item selections, and player events once it registers itself with MusicPlayer
 * after the media browser connects.
 */
class MainActivity : BaseActivity(), Player.Listener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Null before onCreate binds the layout and again after onDestroy; methods that may run late,
     * such as the header coroutine and the bottom sheet callback, return early when it is null.
     */
    var binding: DrawerNavBinding? = null
    /**
     * Created in onCreate on the main looper, and cleared in onDestroy after its queued runnables
     * are removed.
     */
    var mainHandler: Handler? = null
    /**
     * Holds the credential dialog while it exists, so onCloudAuthRecovery builds at most one at a
     * time.
     */
    @JvmField
    var authErrorDialog: AlertDialog? = null
    /**
     * Kept so onResume can query the update helper again and onDestroy can release it.
     */
    var inAppReviewManager: AppUpdateHelper? = null
    val navigationListener = BottomNavigationListener(this)

    /**
     * Every queued page switch waits 100 ms; once mainHandler is null the runnable is silently
     * dropped, so nothing posted after onDestroy runs.
     */
    fun postDelayedToMainHandler(runnable: Runnable) {
        mainHandler?.postDelayed(runnable, 100)
    }

    /**
     * An open drawer takes the first back press, and only a press with the drawer closed reaches
     * the default back handling.
     */
    override fun onBackPressed() {
        val drawer = binding?.drawer
        if (drawer != null) {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                binding?.drawer?.closeDrawers()
                return
            }
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        pk.process(this)
        bi.b(this)

        super.onCreate(savedInstanceState)

        if (mainHandler == null) {
            val looper: Looper = Looper.getMainLooper()
            mainHandler = Handler(looper)
        }

        // bind the activity layout
        val rootView = layoutInflater.inflate(R.layout.activity_main, null, false)
        // Each required child is looked up by id, and a missing one throws NullPointerException
        // naming the resource, so a layout lacking any of these views fails at startup.
        val appBarMainView = ViewBindings.findChildViewById<View>(rootView, R.id.app_bar_main)
            ?: throw NullPointerException(
                "Missing required view with ID: " + rootView.resources.getResourceName(R.id.app_bar_main)
            )
        if (ViewBindings.findChildViewById<AppBarLayout>(appBarMainView, R.id.appbar) == null) {
            throw NullPointerException(
                "Missing required view with ID: " + appBarMainView.resources.getResourceName(R.id.appbar)
            )
        }
        val bottomNavigation = ViewBindings.findChildViewById<BottomNavigationView>(appBarMainView, R.id.bottom_navigation)
            ?: throw NullPointerException(
                "Missing required view with ID: " + appBarMainView.resources.getResourceName(R.id.bottom_navigation)
            )
        val downloadedOnlyText = ViewBindings.findChildViewById<TextView>(appBarMainView, R.id.downloaded_only_text)
            ?: throw NullPointerException(
                "Missing required view with ID: " + appBarMainView.resources.getResourceName(R.id.downloaded_only_text)
            )
        val nowPlayingHolder = ViewBindings.findChildViewById<FrameLayout>(appBarMainView, R.id.now_playing_holder)
            ?: throw NullPointerException(
                "Missing required view with ID: " + appBarMainView.resources.getResourceName(R.id.now_playing_holder)
            )
        val toolbar = ViewBindings.findChildViewById<Toolbar>(appBarMainView, R.id.toolbar)
            ?: throw NullPointerException(
                "Missing required view with ID: " + appBarMainView.resources.getResourceName(R.id.toolbar)
            )
        val appBarMain = BottomNavBinding(bottomNavigation, downloadedOnlyText, nowPlayingHolder, toolbar)
        // The root of activity_main must itself be the DrawerLayout, or this cast throws
        // ClassCastException.
        val drawerLayout = rootView as DrawerLayout
        val navView = ViewBindings.findChildViewById<NavigationView>(rootView, R.id.nav_view)
            ?: throw NullPointerException(
                "Missing required view with ID: " + rootView.resources.getResourceName(R.id.nav_view)
            )

        // The same DrawerLayout fills both the root slot and the drawer slot of the binding.
        binding = DrawerNavBinding(drawerLayout, appBarMain, drawerLayout, navView)

        setContentView(drawerLayout)

        binding!!.appBarMain.nowPlayingHolder.visibility = View.GONE

        // Set a Toolbar to act as the ActionBar for this Activity window.
        setSupportActionBar(binding!!.appBarMain.toolbar)

        // Set the default page title
        title = getString(R.string.app_name)

        // initialize the in-app update helper and start the update check
        try {
            val updateHelper = AppUpdateHelper(this)
            inAppReviewManager = updateHelper
            // isChecking keeps a second start from querying and registering the install listener
            // twice, and a released helper is never restarted.
            if (!updateHelper.isReleased && !updateHelper.isChecking) {
                updateHelper.isChecking = true
                val task = updateHelper.appUpdateManager.appUpdateInfo
                // The query is asynchronous, and UpdateInfoCallback only sees a successful result.
                task.addOnSuccessListener(UpdateInfoCallback(updateHelper))
                updateHelper.appUpdateManager.registerListener(updateHelper.installStateListener)
            }
        } catch (e: Exception) {
            // Cancellation is not reported, and the reporting call is itself wrapped so a failure
            // there cannot escape onCreate.
            try {
                if (e !is CancellationException) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            } catch (ignored: Exception) {
            }
        }

        // setup bottom navigation
        var isNavigationEnabled =
            Prefs.preferences?.getBoolean("show_bottom_navigation_in_main_screen", true) ?: true

        // A missing store or a missing key both count as true, so the bar is shown by default.
        if (isNavigationEnabled) {
            try {
                binding!!.appBarMain.bottomNavigation.inflateMenu(R.menu.menu_bottom_navigation)
            } catch (e: Exception) {
                try {
                    if (e !is CancellationException) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                } catch (ignored: Exception) {
                }
                // A menu that fails to inflate turns navigation off, which later hides the bar and
                // gives the sheet the large player peek height.
                isNavigationEnabled = false
            }
        }

        // register navigation view and setup
        val drawerToggle: ActionBarDrawerToggle = ActionBarDrawerToggle(
            this,
            binding!!.drawerLayout,
            binding!!.content.toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        binding!!.drawer.addDrawerListener(drawerToggle)

        // sync the toggle indicator with the current drawer state
        drawerToggle.syncState()

        // Drawer item taps go to onNavigationItemSelected, and the header view, when present, gets
        // its own click handler.
        binding!!.navView.setNavigationItemSelectedListener(this)
        val headerView = binding!!.navView.getHeaderView(0)
        headerView?.setOnClickListener(ClickHandler(this, 1))

        // bottom navigation listener
        binding!!.appBarMain.bottomNavigation.setOnItemSelectedListener(navigationListener)
        createNowPlayingHolder(binding!!.appBarMain.nowPlayingHolder)

        // mark the saved start page as selected
        when (Prefs.preferences?.getInt("start_page_library", -1) ?: -1) {
            0 -> selectNavigationItem(R.id.nav_home, getString(R.string.app_name))
            1 -> selectNavigationItem(
                R.id.nav_library_local,
                binding!!.navView.menu.findItem(R.id.nav_library_local)?.title?.toString()
                    ?: getString(R.string.library)
            )
            2 -> selectNavigationItem(R.id.nav_library, getString(R.string.library))
            3 -> selectNavigationItem(R.id.nav_playlists, getString(R.string.playlists))
            4 -> selectNavigationItem(R.id.nav_index, getString(R.string.index))
            else -> selectNavigationItem(R.id.nav_index, getString(R.string.index))
        }
        // Loads the drawer header asynchronously; onCreate goes on without waiting for the account
        // lookup.
        updateNavigationDrawer()

        val menu = binding?.navView?.menu
        if (menu != null) {
            val itemDownloadedOnly = menu.findItem(R.id.menu_downloaded_only)
            val actionView = itemDownloadedOnly?.actionView
            // The switch is set before its listener is attached, so restoring the saved state does
            // not fire DownloadedOnlyListener.
            if (actionView is SwitchCompat) {
                actionView.isChecked = Prefs.preferences?.getBoolean("is_downloaded_only", false) ?: false
                actionView.setOnCheckedChangeListener(DownloadedOnlyListener(this))
            }
        }
        updateDownloadedOnlyVisibility()

        // setup bottom sheet
        val behavior = bottomSheetBehavior
        // Without a behavior no height callback is added, and the peek height assignments below do
        // nothing through their safe calls.
        if (behavior != null) {
            // The bottom navigation's own height, which it gets back when the sheet collapses.
            val peekHeight = resources.getDimensionPixelSize(com.google.android.material.R.dimen.design_bottom_navigation_height)
            val bottomSheetCallback = BottomSheetHeightCallback(peekHeight)
            behavior.addBottomSheetCallback(bottomSheetCallback)
        }
        // With navigation on, the collapsed sheet peeks at the small-player height; with it off,
        // the bar is gone and the sheet peeks at the large player height instead.
        if (isNavigationEnabled) {
            binding!!.appBarMain.bottomNavigation.visibility = View.VISIBLE
            bottomSheetBehavior?.peekHeight =
                resources.getDimensionPixelSize(R.dimen.bottom_nav_small_player_height)
        } else {
            binding!!.appBarMain.bottomNavigation.visibility = View.GONE
            bottomSheetBehavior?.peekHeight = resources.getDimensionPixelSize(R.dimen.large_player_height)
        }

        // in-app review request, only when a connection is available
        if (EngagementManager.reviewRequested) {
            AppLogger.debug("EngagementManager", "Ignoring IAR request, isInAppReviewCalled = true")
        } else if (!this.isDestroyed && !this.isFinishing) {
            val prefs = Prefs.preferences
            // A missing preference store counts as permission to ask; only an explicit false stops
            // the request.
            if (prefs != null && !prefs.getBoolean("ask_for_in_app_review", true)) {
                AppLogger.debug("EngagementManager", "Ignoring IAR request, askForInAppReview = false")
            } else {
                // 0 means no usable network, 1 cellular and 2 Wi-Fi, and only zero versus non-zero
                // matters below; for example a network with neither transport stays 0 and skips
                // the review.
                var connectionType: Int
                try {
                    val connectivityManager =
                        this.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager?
                    connectionType = 0
                    if (connectivityManager != null) {
                        val activeNetwork = connectivityManager.activeNetwork
                        val networkCapabilities =
                            connectivityManager.getNetworkCapabilities(activeNetwork)
                        if (networkCapabilities != null) {
                            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                connectionType = 2
                            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                                connectionType = 1
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any failure while reading connectivity is logged and treated as no
                    // connection.
                    AppLogger.logException(e)
                    connectionType = 0
                }
                if (connectionType == 0) {
                    AppLogger.debug("EngagementManager", "Ignoring IAR request, No Connection")
                } else {
                    EngagementManager.reviewRequested = true
                    // Runs in lifecycleScope, so it is cancelled if the activity is destroyed
                    // first.
                    lifecycleScope.launch {
                        MaybeRequestReviewCoroutine.run(this@MainActivity)
                    }
                }
            }
        } else {
            AppLogger.debug("EngagementManager", "Ignoring IAR request, activity is destroyed")
        }

        // open the saved start page
        when (Prefs.preferences?.getInt("start_page_library", -1) ?: -1) {
            // This passes -1 to TabSelectRunnable, while the drawer's home item passes 0.
            0 -> selectTabDelayed(-1)
            1 -> postDelayedToMainHandler(OpenLocalLibraryAction(this, 1))
            2 -> postDelayedToMainHandler(OpenLibraryTask(this))
            3 -> postDelayedToMainHandler(OpenPlaylistsAction(this, 1))
            // Page 4 and every unknown value open the default page, the same as the index drawer
            // item.
            4 -> showDefaultPage()
            else -> showDefaultPage()
        }

        // check for Google Play Services
        try {
            val googleApiAvailability = GoogleApiAvailability.getInstance()
            val status = googleApiAvailability.isGooglePlayServicesAvailable(this)
            // Only these three statuses show the Play Services error dialog; all others, including
            // success, are ignored, and getErrorDialog may return null, hence the safe call.
            if (status == ConnectionResult.SERVICE_MISSING || status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED || status == ConnectionResult.SERVICE_DISABLED) {
                val errorDialog = googleApiAvailability.getErrorDialog(this, status, 0)
                errorDialog?.show()
            }
        } catch (e: Exception) {
            AppLogger.logException(e)
        }

        // request for permission
        val requester = permissionRequester
        if (requester != null) {
            val permissionCallback = SyncCallback(this)
            val requesterActivity = requester.activity
            val prefs = Prefs.preferences
            // Only an explicit false stored under "request_permission_on_startup_v1" skips the
            // request; a missing store still asks.
            if (prefs != null && !prefs.getBoolean("request_permission_on_startup_v1", true)) {
                AppLogger.debug("EasyPermissions", "requestPermissionOnStartup = false")
            } else {
                val permissions = ArrayList<String>()
                // The audio permission follows the platform level: READ_MEDIA_AUDIO from API 33,
                // READ_EXTERNAL_STORAGE on 29 to 32, WRITE_EXTERNAL_STORAGE below 29; for example
                // API 30 without audio access adds READ_EXTERNAL_STORAGE.
                if (!requesterActivity.hasAudioPermission()) {
                    val sdkInt = Build.VERSION.SDK_INT
                    permissions.add(
                        if (sdkInt >= 33) "android.permission.READ_MEDIA_AUDIO"
                        else if (sdkInt >= 29) "android.permission.READ_EXTERNAL_STORAGE"
                        else "android.permission.WRITE_EXTERNAL_STORAGE"
                    )
                }
                // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices
                // never add it.
                if (Build.VERSION.SDK_INT >= 33
                    && !requesterActivity.hasPermission("android.permission.POST_NOTIFICATIONS")
                ) {
                    permissions.add("android.permission.POST_NOTIFICATIONS")
                }
                // When both permissions are already held the list is empty and is still handed to
                // the requester with SyncCallback.
                requester.requestPermissions(permissions, permissionCallback)
            }
        }
    }

    /**
     * Launches on lifecycleScope so the suspend loader can switch to IO for the account lookup;
     * also called after an upgrade status change and a cloud login.
     */
    fun updateNavigationDrawer() {
        lifecycleScope.launch { loadHeaderProfile() }
    }

    /**
     * Returns quietly when the binding or header is gone, but throws NullPointerException inside
     * the coroutine if the header lacks one of its views.
     */
    private suspend fun loadHeaderProfile() {
        val headerView = binding?.navView?.getHeaderView(0) ?: return

        // bind the header views
        val navHeaderImage = ViewBindings.findChildViewById<CircleImageView>(headerView, R.id.nav_header_image)
            ?: throw NullPointerException(
                "Missing required view with ID: " + headerView.resources.getResourceName(R.id.nav_header_image)
            )
        val profileNameView = ViewBindings.findChildViewById<TextView>(headerView, R.id.profile_name)
            ?: throw NullPointerException(
                "Missing required view with ID: " + headerView.resources.getResourceName(R.id.profile_name)
            )
        val profileEmailView = ViewBindings.findChildViewById<TextView>(headerView, R.id.title_tv)
            ?: throw NullPointerException(
                "Missing required view with ID: " + headerView.resources.getResourceName(R.id.title_tv)
            )
        val profileLoginInView = ViewBindings.findChildViewById<TextView>(headerView, R.id.nav_login_in_tv)
            ?: throw NullPointerException(
                "Missing required view with ID: " + headerView.resources.getResourceName(R.id.nav_login_in_tv)
            )
        val navHeader = ArtistItemBinding(navHeaderImage, profileNameView, profileEmailView, profileLoginInView)

        val accountMenuItem = binding?.navView?.menu?.findItem(R.id.item_account)
        // The account item and the email line are set before the lookup, so they apply even when
        // no account is found.
        accountMenuItem?.isVisible = isAccountItemVisible()
        if (isProfileEmailVisible()) {
            profileEmailView.visibility = View.VISIBLE
        } else {
            profileEmailView.visibility = View.GONE
        }

        // The lookup runs on the IO dispatcher, and the view updates after it resume back in
        // lifecycleScope.
        val lastSignedAccount: Account? = withContext(Dispatchers.IO) {
            SourceAccountCoroutine(this@MainActivity).findAccount() as Account?
        }
        // Without an account the header shows the app icon and app name and hides the name line;
        // the email view keeps the visibility set just above.
        if (lastSignedAccount == null) {
            Glide.with(this).load(R.drawable.ic_smart_display_24).centerCrop().into(navHeaderImage)
            profileLoginInView.text = getString(R.string.app_name)
            profileNameView.visibility = View.GONE
            return
        }

        navHeader.titleTv.text = lastSignedAccount.email
        var profileName: String? = lastSignedAccount.userName
        // A blank name leaves the name line empty and hidden.
        if (lastSignedAccount.userName.isBlank()) {
            profileName = null
        }
        navHeader.title.text = profileName
        // Visibility follows the text actually set, so a null name hides the line.
        if (!navHeader.title.text.isBlank()) {
            navHeader.title.visibility = View.VISIBLE
        } else {
            navHeader.title.visibility = View.GONE
        }

        // The placeholder shows while the photo loads.
        Glide.with(this).load(lastSignedAccount.profilePhoto)
            .placeholder(R.drawable.ic_smart_display_24)
            .centerCrop()
            .into(navHeader.avatar)
    }

    override fun onAppUpgradeStatus() {
        updateNavigationDrawer()
    }

    override fun getNowPlayingView(): View? {
        return binding?.appBarMain?.nowPlayingHolder
    }

    override fun onMediaBrowserConnected() {
        super.onMediaBrowserConnected()
        // Removed again in onDestroy.
        MusicPlayer.addListener(this)
        // The saved queue is loaded once per process; PostHandlerCallback clears isPrepared.
        if (!MusicPlayer.isPrepared) {
            lifecycleScope.launch { reloadSavedQueue(this@MainActivity, true) }
        }
        // Replays the launching intent now that the browser is connected, since
        // handleSearchPlayIntent ignores intents while disconnected.
        handleSearchPlayIntent(intent)
    }

    override fun onCloudAuthRecovery(c: CloudSource, source: Intent?) {
        // No dialog is built for a finishing or destroyed activity.
        if (this.isDestroyed || this.isFinishing) return

        // A non-null authErrorDialog means one already exists, so a later auth failure only logs;
        // the dialog is not cancelable and closes only through its two buttons.
        if (authErrorDialog == null) {
            val dialogText = getString(
                R.string.message_credentials_expired_login_again_format,
                c.getTitle(this)
            )
            authErrorDialog =
                AlertDialog.Builder(this).setMessage(dialogText).setCancelable(false)
                    .setPositiveButton(
                        R.string.text_ok,
                        IntentClickListener(source, this, c)
                    )
                    .setNegativeButton(
                        R.string.text_cancel,
                        ClearDialogListener(this)
                    ).create()

            authErrorDialog!!.show()
        } else
            AppLogger.debug("onSourceAuthError", "authErrorDialog != null")
    }

    override fun onCloudLoginResult(isImportFeatureModule: Boolean) {
        // Only a true result refreshes the header and switches to tab 0, and only while the layout
        // is still bound.
        if (isImportFeatureModule) {
            if (binding != null) {
                updateNavigationDrawer()
                selectTabDelayed(0)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_cast, menu)

        // show the cast button only when a cast context is available
        if (menu != null) {
            // The media route button is set up when a cast context exists and hidden otherwise;
            // both paths return the result of the default handling.
            val castContext = AppUtil.getCastContext(this)
            if (castContext != null) {
                CastButtonFactory.setUpMediaRouteButton(applicationContext, menu, R.id.media_route_menu_item)
                return super.onCreateOptionsMenu(menu)
            }
        }

        if (menu != null) {
            menu.hideMenuItem(R.id.media_route_menu_item)
        }

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Posts a TabSelectRunnable through the 100 ms delay rather than switching at once.
     */
    fun selectTabDelayed(id: Int) {
        postDelayedToMainHandler(TabSelectRunnable(this, id))
    }

    fun showDefaultPage() {
        postDelayedToMainHandler(ShowFragmentRunnable(this))
    }

    /**
     * Select the given [id] on navigation view
     */
    fun selectNavigationItem(id: Int, title: String) {
        val b = binding ?: return
        val bottomNavigationView = b.appBarMain.bottomNavigation
        val navigationView = b.navigationView

        this@MainActivity.title = title

        val checkedItem = navigationView.checkedItem

        // The drawer is re-checked only when a different item is checked; the bottom bar changes
        // only when its selection differs and its menu contains id, so an id absent from the
        // bottom menu leaves the bar as it is.
        if (checkedItem == null || checkedItem.itemId != id) {
            navigationView.setCheckedItem(id)
        }

        if (bottomNavigationView.selectedItemId != id) {
            val menuItem = bottomNavigationView.menu.findItem(id)
            menuItem?.isChecked = true
        }
    }

    /**
     * Collapses the player sheet first so the new fragment in fragment_holder is in view; commit
     * schedules the replacement rather than running it at once.
     */
    fun showFragmentInSheet(fragment: BaseFragment) {
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        val ft: FragmentTransaction = supportFragmentManager.beginTransaction()
        ft.replace(R.id.fragment_holder, fragment)
        ft.commit()
    }

    /**
     * Returning true marks the tapped item as checked in the drawer, and items that open other
     * screens or dialogs return false so the current page stays checked. The downloaded-only item
     * leaves the drawer open so its switch can be used in place.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.menu_downloaded_only) {
            val drawer = binding?.drawer
            if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawers()
            }
        }
        when (item.itemId) {
            R.id.nav_blacklist -> {
                safedkStartActivity(
                    this,
                    Intent(this, BlacklistActivity::class.java)
                )
                return false
            }

            R.id.nav_download -> {
                Navigator.openDownloads(this)
                return false
            }

            // Each page item stores its number under "start_page_library", the key onCreate reads
            // to reopen the same page on the next launch.
            R.id.nav_library -> {
                val editor = Prefs.preferences?.edit()
                editor?.putInt("start_page_library", 2)
                editor?.apply()
                postDelayedToMainHandler(OpenLibraryTask(this))
                return true
            }

            R.id.nav_library_local -> {
                val editor = Prefs.preferences?.edit()
                editor?.putInt("start_page_library", 1)
                editor?.apply()
                postDelayedToMainHandler(OpenLocalLibraryAction(this, 1))
                return true
            }

            R.id.nav_home -> {
                val indexEditor = Prefs.preferences?.edit()
                // Home also resets "library_start_page_index" to 0 before saving the start page.
                indexEditor?.putInt("library_start_page_index", 0)
                indexEditor?.apply()
                val editor = Prefs.preferences?.edit()
                editor?.putInt("start_page_library", 0)
                editor?.apply()
                selectTabDelayed(0)
                return true
            }

            R.id.nav_playlists -> {
                val editor = Prefs.preferences?.edit()
                editor?.putInt("start_page_library", 3)
                editor?.apply()
                postDelayedToMainHandler(OpenPlaylistsAction(this, 1))
                return true
            }

            R.id.item_account -> {
                Navigator.openAccounts(this)
                return false
            }

            R.id.menu_nav_flash_player -> {
                postDelayedToMainHandler(DispatchRunnable(this, 0))
                return true
            }

            R.id.nav_rate -> {
                // The store link is built from this app's own package name.
                val appStoreUrl = "https://play.google.com/store/apps/details?id=" + packageName
                AppUtil.openInPlayStore(this, appStoreUrl)
                return false
            }

            R.id.nav_setting -> {
                safedkStartActivity(
                    this,
                    Intent(this, SettingsActivity::class.java)
                )
                return false
            }

            R.id.nav_share -> {
                try {
                    val builder = ShareCompat.IntentBuilder(this)
                    val shareIntent = builder.intent
                    shareIntent.type = "text/plain"
                    builder.setChooserTitle(getString(R.string.app_name))
                    val shareSubject = "Spiral Player - Cloud & Offline Music Player"
                    shareIntent.putExtra("android.intent.extra.SUBJECT", shareSubject)
                    val playStoreUrl = "https://play.google.com/store/apps/details?id=" + packageName
                    shareIntent.putExtra("android.intent.extra.TEXT", playStoreUrl as CharSequence)
                    shareIntent.action = "android.intent.action.SEND"
                    shareIntent.removeExtra("android.intent.extra.STREAM")
                    shareIntent.clipData = null
                    // Clears FLAG_GRANT_READ_URI_PERMISSION, the bit with value 1; with the stream
                    // extra and clip data removed, the share carries only subject and text.
                    shareIntent.flags = shareIntent.flags and 1.inv()
                    safedkStartActivity(
                        this,
                        Intent.createChooser(shareIntent, getString(R.string.app_name))
                    )
                } catch (e: Exception) {
                    // A failure to start the chooser only shows a toast; the analytics event is
                    // logged either way, its own failure is ignored, and the branch falls through
                    // to return false.
                    showToast("Failed")
                }
                try {
                    FirebaseAnalytics.getInstance(this).logEvent("share_app_click", null)
                } catch (ignored: Exception) {
                }
            }

            R.id.nav_index -> {
                val editor = Prefs.preferences?.edit()
                editor?.putInt("start_page_library", 4)
                editor?.apply()
                showDefaultPage()
                return true
            }

            R.id.nav_selection_theme_picker -> {
                // Nothing is shown on a finishing activity, and the tag check keeps repeated taps
                // from opening a second theme picker.
                if (this.isFinishing) {
                    return false
                }
                val fm: FragmentManager = this.supportFragmentManager
                if (fm.findFragmentByTag("ThemeFragment") == null) {
                    ThemePickerDialog().show(fm, "ThemeFragment")
                }
                return false
            }

            R.id.menu_nav_timer -> {
                // With a timer already running, the item offers to stop it instead of starting
                // another.
                if (PlayerManager.sleepTimer != null) {
                    AlertDialog.Builder(this).setMessage("Stop sleep timer?")
                        .setPositiveButton(
                            R.string.stop,
                            TimerCancelListener()
                        ).setNegativeButton(R.string.cancel, null)
                        .show()
                    return false
                }
                // Five choices: 5, 10 and 30 through during_x, 1 through during_x_plural, and a
                // custom option; SleepTimerDialogListener receives the tapped index 0 to 4.
                val items = arrayOf<CharSequence>(
                    getString(R.string.during_x, 5),
                    getString(R.string.during_x, 10),
                    getString(R.string.during_x, 30),
                    getString(R.string.during_x_plural, 1),
                    getString(R.string.custom)
                )
                AlertDialog.Builder(this).setTitle(R.string.sleep_timer)
                    .setItems(items, SleepTimerDialogListener(this)).show()
                return false
            }

            R.id.nav_video_app -> {
                val appPackageName = "com.example.vot"
                val playStoreUrl = "https://play.google.com/store/apps/details?id=$appPackageName"
                try {
                    // getLaunchIntentForPackage gives null when the package is not installed,
                    // which leads to the store page; an ActivityNotFoundException while starting
                    // the launch intent also falls back to the store page.
                    val launchIntent = packageManager.getLaunchIntentForPackage(appPackageName)
                    if (launchIntent != null) {
                        safedkStartActivity(
                            this,
                            launchIntent
                        )
                        return false
                    }
                    // App is not installed, open in Play Store
                    AppUtil.openInPlayStore(this, playStoreUrl)
                    return false
                } catch (e1: PackageManager.NameNotFoundException) {
                    // App is not installed, open in Play Store
                    AppUtil.openInPlayStore(this, playStoreUrl)
                } catch (e2: ActivityNotFoundException) {
                    AppUtil.openInPlayStore(this, playStoreUrl)
                } catch (e3: Exception) {
                    // Any other error shows a toast and is logged, and the branch falls through to
                    // return false.
                    showToastRes(R.string.message_error_opening_remove_video_app)
                    AppLogger.logError("AppUtil", e3)
                }
            }
        }
        return false
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Later intents delivered to the running activity get the same voice-search handling.
        handleSearchPlayIntent(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only search is handled here; all other items go to the default handling.
        if (item.itemId == R.id.menu_search) {
            Navigator.openSearch(this)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Each resume queries update info again while the helper is live, with
        // ResumeUpdateCallback taking the result; once onDestroy marks the helper released, this
        // step is skipped.
        val updateHelper = inAppReviewManager
        if (updateHelper != null && !updateHelper.isReleased) {
            try {
                val task = updateHelper.appUpdateManager.appUpdateInfo
                task.addOnSuccessListener(ResumeUpdateCallback(updateHelper, 0))
            } catch (e: Exception) {
                try {
                    if (e !is CancellationException) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                } catch (ignored: Exception) {
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // release the in-app update helper
        val updateHelper = inAppReviewManager
        if (updateHelper != null) {
            try {
                // Unregisters the install listener added in onCreate, drops pending callbacks and
                // marks the helper released, so onResume no longer queries it.
                updateHelper.appUpdateManager.unregisterListener(updateHelper.installStateListener)
                updateHelper.pendingCallbacks.clear()
                updateHelper.isReleased = true
            } catch (e: Exception) {
                try {
                    if (e !is CancellationException) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                } catch (ignored: Exception) {
                }
            }
        }
        inAppReviewManager = null
        // Removes every queued runnable, including page switches still inside their 100 ms delay,
        // before the handler is dropped.
        mainHandler?.removeCallbacksAndMessages(null)
        mainHandler = null
        // With binding cleared, selectNavigationItem, updateDownloadedOnlyVisibility, the header
        // coroutine and the sheet callback return early from here on.
        binding = null
        authErrorDialog = null
        // Pairs with addListener in onMediaBrowserConnected.
        MusicPlayer.removeListener(this)
    }

    /**
     * Shrinks the bottom navigation while the player sheet expands and restores it when collapsed.
     */
    inner class BottomSheetHeightCallback(miniPlayerVisibility: Int) :
        BottomSheetBehavior.BottomSheetCallback() {

        /**
         * The full bar height, restored on collapse and scaled down while the sheet slides.
         */
        private val nowPlayingHeight = miniPlayerVisibility

        /**
         * Height is written only when it differs from the target: 0 when the sheet is fully
         * expanded and nowPlayingHeight when collapsed; other states keep the height the last
         * slide left.
         */
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            val b = binding ?: return
            val nowPlayingFrame = b.appBarMain
            val height = nowPlayingFrame.bottomNavigation.layoutParams.height
            if (newState == BottomSheetBehavior.STATE_EXPANDED && height != 0) {
                nowPlayingFrame.bottomNavigation.layoutParams.height = 0
                nowPlayingFrame.bottomNavigation.requestLayout()
            } else if (newState == BottomSheetBehavior.STATE_COLLAPSED && height != nowPlayingHeight) {
                nowPlayingFrame.bottomNavigation.layoutParams.height = nowPlayingHeight
                nowPlayingFrame.bottomNavigation.requestLayout()
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            val b = binding ?: return
            val nowPlayingFrame = b.appBarMain
            // nowPlayingHeight / (1 / slideOffset) equals height times offset, truncated; with a
            // height of 160 and offset 0.25 that is 160 / 4.0 = 40, so the bar becomes 120. Offset
            // 1 gives 0, and zero or negative offsets keep the full height.
            val newHeight =
                if (slideOffset > 0) nowPlayingHeight - (nowPlayingHeight / (1 / slideOffset))
                    .toInt() else nowPlayingHeight
            nowPlayingFrame.bottomNavigation.layoutParams.height = newHeight
            nowPlayingFrame.bottomNavigation.requestLayout()
        }
    }

    /**
     * Reads the same preference the drawer switch starts from; a missing store or key hides the
     * banner.
     */
    fun updateDownloadedOnlyVisibility() {
        val b = binding ?: return
        val isDownloadedOnly = Prefs.preferences?.getBoolean("is_downloaded_only", false) ?: false
        b.appBarMain.downloadedOnlyText.visibility = if (isDownloadedOnly) View.VISIBLE else View.GONE
    }

    fun handleSearchPlayIntent(intent: Intent?) {
        try {
            val connected = mediaBrowser.isConnected
            if (connected && intent != null) {
                val action = intent.action
                // compareTo returning 0 means the action equals the play-from-search action; any
                // other action is ignored.
                if (action != null && action.compareTo(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH) == 0) {
                    val query = intent.getStringExtra(SearchManager.QUERY)
                    val controller = mediaController
                    if (controller != null) {
                        val transportControls = controller.transportControls
                        // Missing extras become an empty bundle, while a null query is passed on
                        // unchanged.
                        transportControls.playFromSearch(query, intent.extras ?: Bundle.EMPTY)
                    }
                }
            }
        } catch (e: Exception) {
            // Every exception is logged and swallowed, so a bad intent cannot escape onNewIntent
            // or the connection callback.
            AppLogger.logError("checkIntentForPrepare", e)
        }
    }

    companion object {
        @JvmField
        val INITIAL_INDEX = 0

        /** Posts [runnable] on the activity's main handler, as postDelayedToMainHandler does. */
        @JvmStatic
        fun postToMainHandler(activity: MainActivity, runnable: Runnable) {
            activity.postDelayedToMainHandler(runnable)
        }

        /**
         * Writes a fixed log line, ignores a null intent and otherwise starts the activity; an
         * ActivityNotFoundException from startActivity reaches the caller, which the video-app
         * branch catches.
         */
        @JvmStatic
        fun safedkStartActivity(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }
}
