package com.garrilin.ui.screens.main

import L1.d_2
import O0.B1_2
import O0.H0_2
import O0.e1_2
import O0.g1_2
import O0.h1_2
import O0.x1_2
import O0.y0_2
import V1.D_2
import a2.z_2
import accounts.Account
import actions.OpenLocalLibraryAction
import actions.OpenPlaylistsAction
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
import auth.AuthManager
import base.BaseFragment
import base.BasePlayerActivity
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.navigation.NavigationView
import com.safedk.android.utils.Logger
import com.garrilin.R
import com.garrilin.ui.screens.blacklist.BlacklistActivity
import com.garrilin.ui.screens.settings.SettingsActivity
import com.garrilin.ui.views.image.CircleImageView
import databinding.ActivityMainBinding
import databinding.AppBarMainBinding
import databinding.NavHeaderMainBinding
import engagement.AppUpdateHelper
import app.engagement.EngagementManager
import engagement.ResumeUpdateCallback
import engagement.UpdateInfoCallback
import extensions.hasPermission
import extensions.hasStoragePermission
import extensions.hideMenuItem
import extensions.isAccountItemVisible
import extensions.isProfileEmailVisible
import extensions.showToast
import extensions.showToastRes
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mainui.AuthErrorCancelListener
import mainui.AuthErrorRetryListener
import app.ui.listeners.BottomNavigationListener
import mainui.DownloadedOnlyToggleListener
import mainui.OpenFlashPlayerAction
import mainui.OpenIndexTask
import mainui.OpenLibraryTask
import mainui.SelectLibraryTabTask
import mainui.SleepTimerItemListener
import mainui.StartupPermissionCallback
import mainui.StopSleepTimerListener
import playback.PlaybackHelper
import player.PlayerManager
import sources.CloudSource
import theme.HeaderClickListener
import theme.ThemeFragment
import u12b.ueduec.bi
import u12bi.uefi.pk
import util.AppLogger
import app.util.AppUtil
import util.Navigator
import util.Prefs

class MainActivity : BasePlayerActivity(), h1_2.c_2, NavigationView.OnNavigationItemSelectedListener {

    var binding: ActivityMainBinding? = null
    var mainHandler: Handler? = null
    var authErrorDialog: AlertDialog? = null
    var inAppReviewManager: AppUpdateHelper? = null
    val navigationListener = BottomNavigationListener(this)

    /**
     * Every delayed page or tab switch waits 100 ms. After onDestroy the handler is null, so new
     * posts are dropped.
     */
    fun postDelayedToMainHandler(runnable: Runnable) {
        mainHandler?.postDelayed(runnable, 100)
    }

    override fun onBackPressed() {
        val drawer = binding?.drawerLayout
        if (drawer != null) {
            val leftDrawer = drawer.f(GravityCompat.START)
            if (leftDrawer != null && DrawerLayout.n(leftDrawer)) {
                binding?.drawerLayout?.d()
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
        // Each required view missing from the layout throws a NullPointerException naming its
        // resource, so a layout mismatch fails on first launch.
        val appBarMainView = ViewBindings.a<View>(R.id.app_bar_main, rootView)
            ?: throw NullPointerException(
                "Missing required view with ID: " + rootView.resources.getResourceName(R.id.app_bar_main)
            )
        // Checked only for presence. The app bar view is not stored in the binding.
        if (ViewBindings.a<AppBarLayout>(R.id.appbar, appBarMainView) == null) {
            throw NullPointerException(
                "Missing required view with ID: " + appBarMainView.resources.getResourceName(R.id.appbar)
            )
        }
        val bottomNavigation = ViewBindings.a<BottomNavigationView>(R.id.bottom_navigation, appBarMainView)
            ?: throw NullPointerException(
                "Missing required view with ID: " + appBarMainView.resources.getResourceName(R.id.bottom_navigation)
            )
        val downloadedOnlyText = ViewBindings.a<TextView>(R.id.downloaded_only_text, appBarMainView)
            ?: throw NullPointerException(
                "Missing required view with ID: " + appBarMainView.resources.getResourceName(R.id.downloaded_only_text)
            )
        val nowPlayingHolder = ViewBindings.a<FrameLayout>(R.id.now_playing_holder, appBarMainView)
            ?: throw NullPointerException(
                "Missing required view with ID: " + appBarMainView.resources.getResourceName(R.id.now_playing_holder)
            )
        val toolbar = ViewBindings.a<Toolbar>(R.id.toolbar, appBarMainView)
            ?: throw NullPointerException(
                "Missing required view with ID: " + appBarMainView.resources.getResourceName(R.id.toolbar)
            )
        val appBarMain = AppBarMainBinding(bottomNavigation, downloadedOnlyText, nowPlayingHolder, toolbar)
        // The root of activity_main must be a DrawerLayout or this cast throws. The same view is
        // passed as both the root and the drawer.
        val drawerLayout = rootView as DrawerLayout
        val navView = ViewBindings.a<NavigationView>(R.id.nav_view, rootView)
            ?: throw NullPointerException(
                "Missing required view with ID: " + rootView.resources.getResourceName(R.id.nav_view)
            )

        binding = ActivityMainBinding(drawerLayout, appBarMain, drawerLayout, navView)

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
            // isChecking is set before the async request, so a second pass cannot start a second
            // check.
            if (!updateHelper.isReleased && !updateHelper.isChecking) {
                updateHelper.isChecking = true
                val task = updateHelper.getUpdateManager().d()
                task.addOnSuccessListener(UpdateInfoCallback(updateHelper))
                updateHelper.getUpdateManager().b(updateHelper.installStateListener)
            }
        } catch (e: Exception) {
            try {
                // Failures are reported unless they are cancellations. A failure while reporting
                // is swallowed so onCreate keeps going.
                if (e !is CancellationException) {
                    val core = x3.d_2.a().a
                    core.o.a.a(B3.z_2(core, e))
                }
            } catch (ignored: Exception) {
            }
        }

        // setup bottom navigation
        var isNavigationEnabled =
            Prefs.preferences?.getBoolean("show_bottom_navigation_in_main_screen", true) ?: true

        if (isNavigationEnabled) {
            try {
                binding!!.appBarMain.bottomNavigation.inflateMenu(R.menu.menu_bottom_navigation)
            } catch (e: Exception) {
                try {
                    if (e !is CancellationException) {
                        val core = x3.d_2.a().a
                        core.o.a.a(B3.z_2(core, e))
                    }
                } catch (ignored: Exception) {
                }
                // A menu that fails to inflate is treated as navigation turned off: the bar is
                // hidden and the peek height uses the large player.
                isNavigationEnabled = false
            }
        }

        // register navigation view and setup
        val drawerToggle: ActionBarDrawerToggle = ActionBarDrawerToggle(
            this,
            binding!!.drawerLayout,
            binding!!.appBarMain.toolbar
        )
        binding!!.drawerLayout.a(drawerToggle)

        // sync the toggle indicator with the current drawer state
        val toggleDrawer = drawerToggle.b
        // 1.0 when the start drawer is already open, 0.0 when it is closed.
        val openDrawer = toggleDrawer.f(GravityCompat.START)
        if (openDrawer != null && DrawerLayout.n(openDrawer)) {
            drawerToggle.a(1.0f)
        } else {
            drawerToggle.a(0.0f)
        }
        val startDrawer = toggleDrawer.f(GravityCompat.START)
        val contentDescription =
            if (startDrawer != null && DrawerLayout.n(startDrawer)) drawerToggle.e else drawerToggle.d
        val toggleDelegate = drawerToggle.a
        // The warning is logged at most once, because the flag is set right after logging.
        if (!drawerToggle.f && !toggleDelegate.c()) {
            Log.w(
                "ActionBarDrawerToggle",
                "DrawerToggle may not show up because NavigationIcon is not visible. You may need to call actionbar.setDisplayHomeAsUpEnabled(true);"
            )
            drawerToggle.f = true
        }
        toggleDelegate.a(drawerToggle.c, contentDescription)

        binding!!.navView.setNavigationItemSelectedListener(this)
        val headerView = binding!!.navView.getHeaderView(0)
        headerView?.setOnClickListener(HeaderClickListener(this, 1))

        // bottom navigation listener
        binding!!.appBarMain.bottomNavigation.setOnItemSelectedListener(navigationListener)
        createNowPlayingHolder(binding!!.appBarMain.nowPlayingHolder)

        // mark the saved start page as selected
        when (Prefs.preferences?.getInt("start_page_library", -1) ?: -1) {
            0 -> selectNavigationItem(R.id.nav_home, getString(R.string.app_name))
            2 -> selectNavigationItem(R.id.nav_library, getString(R.string.library))
            3 -> selectNavigationItem(R.id.nav_playlists, getString(R.string.playlists))
            4 -> selectNavigationItem(R.id.nav_index, getString(R.string.index))
            else -> selectNavigationItem(R.id.nav_index, getString(R.string.index))
        }
        updateNavigationDrawer()

        val menu = binding?.navView?.menu
        if (menu != null) {
            val itemDownloadedOnly = menu.findItem(R.id.menu_downloaded_only)
            val actionView = itemDownloadedOnly?.actionView
            // The checked state is set before the listener is attached, so restoring the saved
            // value does not fire the toggle.
            if (actionView is SwitchCompat) {
                actionView.isChecked = Prefs.preferences?.getBoolean("is_downloaded_only", false) ?: false
                actionView.setOnCheckedChangeListener(DownloadedOnlyToggleListener(this))
            }
        }
        updateDownloadedOnlyVisibility()

        // setup bottom sheet
        val behavior = bottomSheetBehavior
        if (behavior != null) {
            val peekHeight = resources.getDimensionPixelSize(R.dimen.large_player_height)
            val bottomSheetCallback = BottomSheetHeightCallback(peekHeight)
            behavior.addBottomSheetCallback(bottomSheetCallback)
        }
        if (isNavigationEnabled) {
            binding!!.appBarMain.bottomNavigation.visibility = View.VISIBLE
            bottomSheetBehavior?.peekHeight =
                resources.getDimensionPixelSize(R.dimen.bottom_nav_small_player_height)
        } else {
            binding!!.appBarMain.bottomNavigation.visibility = View.GONE
            bottomSheetBehavior?.peekHeight = resources.getDimensionPixelSize(R.dimen.large_player_height)
        }

        // in-app review request, only when a connection is available
        if (EngagementManager.isInAppReviewCalled) {
            AppLogger.debug("EngagementManager", "Ignoring IAR request, isInAppReviewCalled = true")
        } else if (!this.isDestroyed && !this.isFinishing) {
            val prefs = Prefs.preferences
            // A missing preferences object counts as asking for a review.
            if (prefs != null && !prefs.getBoolean("ask_for_in_app_review", true)) {
                AppLogger.debug("EngagementManager", "Ignoring IAR request, askForInAppReview = false")
            } else {
                // 0 means no usable connection, 1 cellular, 2 Wi-Fi. Other transports such as
                // Ethernet also count as 0, and so does any lookup failure.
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
                    AppLogger.logException(e)
                    connectionType = 0
                }
                if (connectionType == 0) {
                    AppLogger.debug("EngagementManager", "Ignoring IAR request, No Connection")
                } else {
                    EngagementManager.isInAppReviewCalled = true
                    lifecycleScope.launch {
                        EngagementManager.requestInAppReview(this@MainActivity)
                    }
                }
            }
        } else {
            AppLogger.debug("EngagementManager", "Ignoring IAR request, activity is destroyed")
        }

        // open the saved start page
        when (Prefs.preferences?.getInt("start_page_library", -1) ?: -1) {
            0 -> selectTabDelayed(-1)
            1 -> postDelayedToMainHandler(OpenLocalLibraryAction(this, 1))
            2 -> postDelayedToMainHandler(OpenLibraryTask(this))
            3 -> postDelayedToMainHandler(OpenPlaylistsAction(this, 1))
            4 -> openIndexDelayed()
            else -> openIndexDelayed()
        }

        // check for Google Play Services
        try {
            val googleApiAvailability = GoogleApiAvailability.d
            val status = googleApiAvailability.b(GoogleApiAvailabilityLight.a, this)
            // Only these three statuses show the resolution dialog. Every other status, including
            // success, is ignored.
            if (status == ConnectionResult.SERVICE_MISSING || status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED || status == ConnectionResult.SERVICE_DISABLED) {
                val errorDialog = googleApiAvailability.c(this, status, 0, null)
                errorDialog?.show()
            }
        } catch (e: Exception) {
            AppLogger.logException(e)
        }

        // request for permission
        val requester = permissionRequester
        if (requester != null) {
            val permissionCallback = StartupPermissionCallback(this)
            val requesterActivity = requester.activity
            val prefs = Prefs.preferences
            // With no preferences object the request still runs. Only an explicit false skips it.
            if (prefs != null && !prefs.getBoolean("request_permission_on_startup_v1", true)) {
                AppLogger.debug("EasyPermissions", "requestPermissionOnStartup = false")
            } else {
                val permissions = ArrayList<String>()
                if (!hasStoragePermission(requesterActivity)) {
                    // Storage permission names depend on the SDK: 33+ READ_MEDIA_AUDIO, 29–32
                    // READ_EXTERNAL_STORAGE, below 29 WRITE_EXTERNAL_STORAGE.
                    val sdkInt = Build.VERSION.SDK_INT
                    permissions.add(
                        if (sdkInt >= 33) "android.permission.READ_MEDIA_AUDIO"
                        else if (sdkInt >= 29) "android.permission.READ_EXTERNAL_STORAGE"
                        else "android.permission.WRITE_EXTERNAL_STORAGE"
                    )
                }
                if (Build.VERSION.SDK_INT >= 33
                    && !hasPermission(requesterActivity, "android.permission.POST_NOTIFICATIONS")
                ) {
                    permissions.add("android.permission.POST_NOTIFICATIONS")
                }
                // The list can be empty when everything is already granted. It is still passed to
                // the requester.
                requester.request(permissions, permissionCallback)
            }
        }
    }

    fun updateNavigationDrawer() {
        lifecycleScope.launch { loadHeaderProfile() }
    }

    /**
     * The account lookup runs on the IO dispatcher. View updates stay on the main thread through
     * lifecycleScope. Returns early when the navigation view has no header.
     */
    private suspend fun loadHeaderProfile() {
        val headerView = binding?.navView?.getHeaderView(0) ?: return

        // bind the header views
        val navHeaderImage = ViewBindings.a<CircleImageView>(R.id.nav_header_image, headerView)
            ?: throw NullPointerException(
                "Missing required view with ID: " + headerView.resources.getResourceName(R.id.nav_header_image)
            )
        val profileNameView = ViewBindings.a<TextView>(R.id.profile_name, headerView)
            ?: throw NullPointerException(
                "Missing required view with ID: " + headerView.resources.getResourceName(R.id.profile_name)
            )
        val profileEmailView = ViewBindings.a<TextView>(R.id.title_tv, headerView)
            ?: throw NullPointerException(
                "Missing required view with ID: " + headerView.resources.getResourceName(R.id.title_tv)
            )
        val profileLoginInView = ViewBindings.a<TextView>(R.id.nav_login_in_tv, headerView)
            ?: throw NullPointerException(
                "Missing required view with ID: " + headerView.resources.getResourceName(R.id.nav_login_in_tv)
            )
        val navHeader = NavHeaderMainBinding(navHeaderImage, profileNameView, profileEmailView, profileLoginInView)

        val accountMenuItem = binding?.navView?.menu?.findItem(R.id.item_account)
        accountMenuItem?.isVisible = isAccountItemVisible(this)
        if (isProfileEmailVisible(this)) {
            profileEmailView.visibility = View.VISIBLE
        } else {
            profileEmailView.visibility = View.GONE
        }

        // Signed out: placeholder image, the app name in place of the login text, and the name
        // line hidden.
        if (!AuthManager.isSignedIn(this)) {
            ((com.bumptech.glide.c_2.c(this).e(this) as r5.f_2).k()
                .U(R.drawable.ic_smart_display_24) as r5.e_2).t().Q(navHeaderImage)
            profileLoginInView.text = getString(R.string.app_name)
            profileNameView.visibility = View.GONE
            return
        }

        val lastSignedAccount: Account? = withContext(Dispatchers.IO) {
            AuthManager.getSignedInAccount(this@MainActivity)
        }

        navHeader.titleTv.text = lastSignedAccount?.email
        var profileName: String? = lastSignedAccount?.name
        // A null account or a blank name leaves the name line empty and hidden. A null account
        // also leaves the email empty.
        if (lastSignedAccount == null || lastSignedAccount.name.isBlank()) {
            profileName = null
        }
        navHeader.profileName.text = profileName
        if (!navHeader.profileName.text.isBlank()) {
            navHeader.profileName.visibility = View.VISIBLE
        } else {
            navHeader.profileName.visibility = View.GONE
        }

        (com.bumptech.glide.c_2.c(this).e(this) as r5.f_2).x(lastSignedAccount?.photoUrl)
            .j0(R.drawable.ic_smart_display_24)
            .c0()
            .Q(navHeader.navHeaderImage)
    }

    override fun onAccountsChanged() {
        updateNavigationDrawer()
    }

    override fun getNowPlayingContainer(): View? {
        return binding?.appBarMain?.nowPlayingHolder
    }

    /**
     * Search intents are handled only here and in onNewIntent, because playback needs a connected
     * media browser.
     */
    override fun onMediaBrowserConnected() {
        super.onMediaBrowserConnected()
        PlayerManager.register(this)
        PlaybackHelper.setup(this, true)
        handleSearchPlayIntent(intent)
    }

    override fun onSourceAuthError(c: CloudSource, source: Intent) {
        // Skipped while finishing so no dialog is shown on a dead window.
        if (this.isDestroyed || this.isFinishing) return

        // Only one auth dialog at a time. Further errors are logged while one is held.
        if (authErrorDialog == null) {
            val dialogText = getString(
                R.string.message_credentials_expired_login_again_format,
                c.getDisplayName(this)
            )
            authErrorDialog =
                AlertDialog.Builder(this).setMessage(dialogText).setCancelable(false)
                    .setPositiveButton(
                        R.string.text_ok,
                        AuthErrorRetryListener(source, this, c)
                    )
                    .setNegativeButton(
                        R.string.text_cancel,
                        AuthErrorCancelListener(this)
                    ).create()

            authErrorDialog!!.show()
        } else
            AppLogger.debug("onSourceAuthError", "authErrorDialog != null")
    }

    override fun onFeatureModuleInstalled(isImportFeatureModule: Boolean) {
        if (isImportFeatureModule) {
            // Ignored after onDestroy, when binding is null.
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
            val castContext = AppUtil.getCastContext(this)
            if (castContext != null) {
                CastButtonFactory.a(applicationContext, menu)
                return super.onCreateOptionsMenu(menu)
            }
        }

        if (menu != null) {
            hideMenuItem(R.id.media_route_menu_item, menu)
        }

        return super.onCreateOptionsMenu(menu)
    }

    fun selectTabDelayed(id: Int) {
        postDelayedToMainHandler(SelectLibraryTabTask(this, id))
    }

    fun openIndexDelayed() {
        postDelayedToMainHandler(OpenIndexTask(this))
    }

    /**
     * Select the given [id] on navigation view
     */
    fun selectNavigationItem(id: Int, title: String) {
        val b = binding ?: return
        val bottomNavigationView = b.appBarMain.bottomNavigation
        val navigationView = b.navView

        this@MainActivity.title = title

        val checkedItem = navigationView.checkedItem

        // Updates only when the checked item differs. An id with no matching bottom menu item
        // leaves the bottom bar unchanged.
        if (checkedItem == null || checkedItem.itemId != id) {
            navigationView.setCheckedItem(id)
        }

        if (bottomNavigationView.selectedItemId != id) {
            val menuItem = bottomNavigationView.menu.findItem(id)
            menuItem?.isChecked = true
        }
    }

    fun showFragmentInSheet(fragment: BaseFragment) {
        // Collapses the player sheet before swapping the content fragment.
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        val ft: FragmentTransaction = supportFragmentManager.d()
        ft.k(fragment, R.id.fragment_holder)
        ft.e()
    }

    /**
     * Required by h1_2.c_2. This screen ignores all of these callbacks.
     */
    override fun B(i: Int) {
    }

    override fun C(z: z_2?) {
    }

    override fun D(i: Int) {
    }

    override fun E(z: Boolean) {
    }

    override fun F(i: Int) {
    }

    override fun G(player: h1_2?, events: h1_2.b_2?) {
    }

    override fun H(g: g1_2?) {
    }

    override fun I(z: Boolean) {
    }

    override fun J(reason: Int, oldPosition: h1_2.d_2?, newPosition: h1_2.d_2?) {
    }

    override fun K() {
    }

    override fun L(list: List<*>?) {
    }

    override fun M(h: H0_2?) {
    }

    override fun N(e: e1_2?) {
    }

    override fun O(i: Int, i1: Int) {
    }

    override fun P(b: B1_2?) {
    }

    override fun Q(y: y0_2?, i: Int) {
    }

    override fun S(z: Boolean) {
    }

    override fun T(i: Int, z: Boolean) {
    }

    override fun U(a: h1_2.a_2?) {
    }

    override fun W(d: d_2?) {
    }

    override fun b(z: Boolean) {
    }

    override fun b0(i: Int, z: Boolean) {
    }

    override fun c0(d: D_2?) {
    }

    override fun d(e: e1_2?) {
    }

    override fun f0(x: x1_2?, i: Int) {
    }

    override fun i(i: Int) {
    }

    override fun i0(a: m1.a_2?) {
    }

    override fun k0(z: Boolean) {
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Every item except the downloaded-only switch closes the drawer, so flipping the switch
        // keeps the drawer open.
        if (item.itemId != R.id.menu_downloaded_only) {
            val drawer = binding?.drawerLayout
            val leftDrawer = drawer?.f(GravityCompat.START)
            if (leftDrawer != null && DrawerLayout.n(leftDrawer)) {
                drawer.d()
            }
        }
        // Returning true marks the item as checked in the NavigationView. Items that open another
        // screen, a dialog or a URL return false so the current page stays checked.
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

            // Each page item also saves itself as the start page for the next launch.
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
                // Home also resets library_start_page_index to 0 before selecting the first tab.
                val indexEditor = Prefs.preferences?.edit()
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
                postDelayedToMainHandler(OpenFlashPlayerAction(this, 0))
                return true
            }

            R.id.nav_rate -> {
                val appStoreUrl = "https://play.google.com/store/apps/details?id=" + packageName
                AppUtil.openUrl(this, appStoreUrl)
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
                    val shareIntent = builder.a
                    shareIntent.type = "text/plain"
                    builder.b = getString(R.string.app_name)
                    val shareSubject = "Spiral Player - Cloud & Offline Music Player"
                    shareIntent.putExtra("android.intent.extra.SUBJECT", shareSubject)
                    val playStoreUrl = "https://play.google.com/store/apps/details?id=" + packageName
                    shareIntent.putExtra("android.intent.extra.TEXT", playStoreUrl as CharSequence)
                    shareIntent.action = "android.intent.action.SEND"
                    // Text-only share: stream extras and clip data are removed, and clearing bit 1
                    // (FLAG_GRANT_READ_URI_PERMISSION) grants no URI access.
                    shareIntent.removeExtra("android.intent.extra.STREAM")
                    shareIntent.clipData = null
                    shareIntent.flags = shareIntent.flags and 1.inv()
                    safedkStartActivity(
                        this,
                        Intent.createChooser(shareIntent, builder.b)
                    )
                } catch (e: Exception) {
                    showToast(this, "Failed")
                }
                try {
                    // The share event is logged whether or not the chooser opened. This case falls
                    // through to return false.
                    t3.a_2.a().a.e(null, "share_app_click", null, false)
                } catch (ignored: Exception) {
                }
            }

            R.id.nav_index -> {
                val editor = Prefs.preferences?.edit()
                editor?.putInt("start_page_library", 4)
                editor?.apply()
                openIndexDelayed()
                return true
            }

            R.id.nav_selection_theme_picker -> {
                // No dialog is shown while the activity is finishing.
                if (this.isFinishing) {
                    return false
                }
                val fm: FragmentManager = this.supportFragmentManager
                if (fm.C("ThemeFragment") == null) {
                    ThemeFragment().show(fm, "ThemeFragment")
                }
                return false
            }

            R.id.menu_nav_timer -> {
                // While a sleep timer is active, the menu offers to stop it instead of listing
                // durations.
                if (PlayerManager.sleepTimer != null) {
                    AlertDialog.Builder(this).setMessage("Stop sleep timer?")
                        .setPositiveButton(
                            R.string.stop,
                            StopSleepTimerListener()
                        ).setNegativeButton(R.string.cancel, null)
                        .show()
                    return false
                }
                // SleepTimerItemListener receives the position in this list, so reordering these
                // entries changes which duration is picked.
                val items = arrayOf<CharSequence>(
                    getString(R.string.during_x, 5),
                    getString(R.string.during_x, 10),
                    getString(R.string.during_x, 30),
                    getString(R.string.during_x_plural, 1),
                    getString(R.string.custom)
                )
                AlertDialog.Builder(this).setTitle(R.string.sleep_timer)
                    .setItems(items, SleepTimerItemListener(this)).show()
                return false
            }

            R.id.nav_video_app -> {
                val appPackageName = "com.example.vot"
                val playStoreUrl = "https://play.google.com/store/apps/details?id=$appPackageName"
                try {
                    val launchIntent = packageManager.getLaunchIntentForPackage(appPackageName)
                    // A null launch intent means the package has no launcher entry, so the store
                    // page opens instead.
                    if (launchIntent != null) {
                        safedkStartActivity(
                            this,
                            launchIntent
                        )
                        return false
                    }
                    // App is not installed, open in Play Store
                    AppUtil.openUrl(this, playStoreUrl)
                    return false
                } catch (e1: PackageManager.NameNotFoundException) {
                    // App is not installed, open in Play Store
                    AppUtil.openUrl(this, playStoreUrl)
                } catch (e2: ActivityNotFoundException) {
                    AppUtil.openUrl(this, playStoreUrl)
                } catch (e3: Exception) {
                    // Any failure other than a missing package or activity shows a toast instead
                    // of the store.
                    showToastRes(R.string.message_error_opening_remove_video_app, this)
                    AppLogger.logError("AppUtil", e3)
                }
            }
        }
        return false
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A play-from-search intent can also reach an already running activity.
        handleSearchPlayIntent(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_search) {
            Navigator.openSearch(this)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        val updateHelper = inAppReviewManager
        // Checks for an update on every resume until the helper is released in onDestroy.
        if (updateHelper != null && !updateHelper.isReleased) {
            try {
                val task = updateHelper.getUpdateManager().d()
                task.addOnSuccessListener(ResumeUpdateCallback(updateHelper, 0))
            } catch (e: Exception) {
                try {
                    if (e !is CancellationException) {
                        val core = x3.d_2.a().a
                        core.o.a.a(B3.z_2(core, e))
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
        // Unregisters the install listener, drops pending callbacks and marks the helper released
        // so it is never used again.
        if (updateHelper != null) {
            try {
                updateHelper.getUpdateManager().a(updateHelper.installStateListener)
                updateHelper.pendingCallbacks.clear()
                updateHelper.isReleased = true
            } catch (e: Exception) {
                try {
                    if (e !is CancellationException) {
                        val core = x3.d_2.a().a
                        core.o.a.a(B3.z_2(core, e))
                    }
                } catch (ignored: Exception) {
                }
            }
        }
        inAppReviewManager = null
        // Drops pending delayed tasks so none of them runs after binding has been cleared.
        mainHandler?.removeCallbacksAndMessages(null)
        mainHandler = null
        binding = null
        authErrorDialog = null
        PlayerManager.unregister(this)
    }

    /**
     * Shrinks the bottom navigation while the player sheet expands and restores it when collapsed.
     */
    inner class BottomSheetHeightCallback(miniPlayerVisibility: Int) :
        BottomSheetBehavior.BottomSheetCallback() {

        private val nowPlayingHeight = miniPlayerVisibility

        override fun onStateChanged(bottomSheet: View, newState: Int) {
            val b = binding ?: return
            val nowPlayingFrame = b.appBarMain
            val height = nowPlayingFrame.bottomNavigation.layoutParams.height
            // Writes only when the height actually changes, so repeated callbacks in the same
            // state skip a layout pass.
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
            // Shrinks linearly with the slide: for a height of 200 and an offset of 0.25, 1/0.25 =
            // 4, so 200 - 50 = 150. An offset of 1 gives 0, and any offset of 0 or below keeps the
            // full height.
            val newHeight =
                if (slideOffset > 0) nowPlayingHeight - (nowPlayingHeight / (1 / slideOffset))
                    .toInt() else nowPlayingHeight
            nowPlayingFrame.bottomNavigation.layoutParams.height = newHeight
            nowPlayingFrame.bottomNavigation.requestLayout()
        }
    }

    fun updateDownloadedOnlyVisibility() {
        val b = binding ?: return
        val isDownloadedOnly = Prefs.preferences?.getBoolean("is_downloaded_only", false) ?: false
        b.appBarMain.downloadedOnlyText.visibility = if (isDownloadedOnly) View.VISIBLE else View.GONE
    }

    fun handleSearchPlayIntent(intent: Intent?) {
        try {
            val connected = mediaBrowser.a.b.isConnected
            // Ignored until the browser is connected. The query may be null, and missing extras
            // become an empty Bundle.
            if (connected && intent != null) {
                val action = intent.action
                if (action != null && action.compareTo(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH) == 0) {
                    val query = intent.getStringExtra(SearchManager.QUERY)
                    val controller = mediaControllerCompat
                    if (controller != null) {
                        val transportControls = controller.b()
                        transportControls.a.playFromSearch(query, intent.extras ?: Bundle.EMPTY)
                    }
                }
            }
        } catch (e: Exception) {
            AppLogger.logError("checkIntentForPrepare", e)
        }
    }

    companion object {
        @JvmField
        val INITIAL_INDEX = 0

        @JvmStatic
        fun safedkStartActivity(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            // A null intent is ignored without an error.
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }
}
