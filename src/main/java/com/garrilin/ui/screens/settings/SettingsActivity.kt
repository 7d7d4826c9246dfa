/*
 * Hosts the app's settings as a stack of preference screens inside one activity. On first creation
 * the activity places the main screen in its content container. Most sub-screens are opened
 * through replaceSettingsFragment, which removes the current screen, adds the next one and records
 * the swap on the back stack, so back or the toolbar up arrow undoes one level at a time. Each
 * screen defined here inflates its own preference XML in onCreatePreferences and wires its click
 * or change listeners there. Cache clearing and similar jobs run in the fragment's lifecycleScope
 * behind the base activity's loading dialog, with file work moved to Dispatchers.IO, and the size
 * or count summaries are filled in when a screen is built and refreshed or blanked after a clear.
 */
package com.garrilin.ui.screens.settings

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.applovin.sdk.AppLovinSdk
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.garrilin.R
import com.garrilin.backup.BackupFragment
import com.garrilin.billing.InAppBillingActivity
import com.garrilin.source.sync.FileSyncService
import com.garrilin.ui.screens.blacklist.BlacklistActivity
import app.ui.songs.BaseActivity
import app.ui.songs.PermissionRequester
import app.config.StoragePaths
import app.config.FragmentUtils.baseActivity
import app.config.FragmentUtils.isActivityDetached
import app.config.FragmentUtils.requireBaseActivity
import app.databinding.CoordinatorToolbarBinding
import app.menu.dispatch.getMainApplication
import app.menu.dispatch.hasPermission
import app.menu.dispatch.sendRefreshSongList
import app.menu.dispatch.showToast
import app.menu.dispatch.showToastRes
import app.ui.settings.ArtworkCacheListener
import app.ui.nowplaying.NowPlayingStyleFragment
import app.repository.SongRepository
import app.repository.countArtistInfo
import app.repository.clearArtistInfo
import app.dialogs.ThemePickerDialog
import app.util.AppUtil
import app.util.DataSyncCancelListener
import app.util.DataSyncConfirmListener
import app.util.DialogActions
import app.util.FileUtil
import app.util.Logger2
import app.util.MultiChoiceListener
import app.util.SyncOnClickListener
import music.requests.MediaRequest
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Single activity for every settings screen; it extends BaseActivity, whose permissionRequester,
 * adsEnabled flag and loading dialog the nested fragments reach through baseActivity and
 * requireBaseActivity.
 */
class SettingsActivity : BaseActivity() {
    /**
     * Bound in onCreate before anything else reads it; because it is lateinit, reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var viewBinding: CoordinatorToolbarBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = CoordinatorToolbarBinding.inflate(layoutInflater);

        setContentView(viewBinding.root)
        // The toolbar has to become the support action bar first, otherwise supportActionBar below
        // would be null and the up arrow would not be enabled.
        setSupportActionBar(viewBinding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.settings)

        // This runs only on first creation; on recreation the fragment manager restores the
        // visible screen and its back stack itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.content, MainSettingsFragment())
                .commit()
        }
    }

    /**
     * The up arrow takes the same path as the system back key: it pops one settings level from the
     * back stack, or finishes the activity when the main screen is showing. The method returns
     * false in every case, including home.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            this.onBackPressed()
        }
        return false
    }

    /**
     * Pushes next over current. Removing current rather than stacking on top keeps a single screen
     * in R.id.content, and addToBackStack(null) lets one back press reverse the whole transaction,
     * removing next and re-adding current. Example: main, then display, then customize sections
     * leaves two back-stack entries, and two back presses return to the main screen.
     */
    fun replaceSettingsFragment(current: PreferenceFragmentCompat, next: Fragment) {
        supportFragmentManager.beginTransaction()
            .remove(current)
            .add(R.id.content, next)
            .addToBackStack(null)
            .commit()
    }

    /**
     * Base for the pushed sub-screens, which handle the up arrow themselves while they are
     * showing.
     */
    abstract class BasePreferenceFragment : PreferenceFragmentCompat() {
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // Without this call the fragment is not offered options menu clicks, and its
            // onOptionsItemSelected below would never run.
            setHasOptionsMenu(true)
        }

        override fun onOptionsItemSelected(item: MenuItem): Boolean {
            if (item.itemId == android.R.id.home) {
                activity?.onBackPressed()
                // Returning true marks the home click as consumed so it is not passed further.
                return true
            }
            return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Root screen. A single click listener serves every entry and dispatches on the preference
     * key: it pushes sub-screens, shows the theme dialog, opens billing or starts the blacklist
     * activity.
     */
    class MainSettingsFragment : PreferenceFragmentCompat(), Preference.OnPreferenceClickListener {
        /**
         * Kept as a field so that hideUpgradeToPro can hide it again from onResume, after
         * onCreatePreferences has finished.
         */
        private var upgradeToPro: Preference? = null
        override fun onCreatePreferences(bundle: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.settings_main, rootKey)

            // Null when the XML has no such key; each later use goes through a safe call.
            upgradeToPro = findPreference("upgrade_to_pro")

            val theme = findPreference<Preference>("theme")
            val display = findPreference<Preference>("display")
            val notification = findPreference<Preference>("notification")
            val playback = findPreference<Preference>("playback")
            val backup = findPreference<Preference>("backup")
            val dataAndSync = findPreference<Preference>("data_and_sync")
            val metadata = findPreference<Preference>("metadata")
            val blacklist = findPreference<Preference>("blacklist")
            val equalizer = findPreference<Preference>("equalizer")
            val audioSettings = findPreference<Preference>("audio_settings")
            val nowPlayingStyle = findPreference<Preference>("now_playing")
            val developer = findPreference<Preference>("developer")
            val about = findPreference<Preference>("about")

            // A key missing from settings_main is skipped by the safe call and simply gets no
            // listener; the when below then never sees that key.
            upgradeToPro?.onPreferenceClickListener = this
            theme?.onPreferenceClickListener = this
            display?.onPreferenceClickListener = this
            notification?.onPreferenceClickListener = this
            playback?.onPreferenceClickListener = this
            backup?.onPreferenceClickListener = this
            dataAndSync?.onPreferenceClickListener = this
            metadata?.onPreferenceClickListener = this
            blacklist?.onPreferenceClickListener = this
            equalizer?.onPreferenceClickListener = this
            audioSettings?.onPreferenceClickListener = this
            nowPlayingStyle?.onPreferenceClickListener = this
            developer?.onPreferenceClickListener = this
            about?.onPreferenceClickListener = this

            // First check at creation; onResume repeats it.
            hideUpgradeToPro()
        }

        private fun hideUpgradeToPro() {
            // isActivityDetached reads as "the user is pro" (see FragmentUtils).
            if (isActivityDetached) {
                upgradeToPro?.isVisible = false
            }
        }

        /**
         * When the host is not a SettingsActivity the branch does nothing, but the click is still
         * consumed by the return below.
         */
        override fun onPreferenceClick(preference: Preference): Boolean {
            when (preference.key) {
                "upgrade_to_pro" -> {
                    // Billing opens on top of this screen. When the user comes back, onResume runs
                    // hideUpgradeToPro again, so the entry disappears if the flag has changed in
                    // the meantime.
                    DialogActions.openBilling(context)
                }
                "theme" -> {
                    // childFragmentManager throws IllegalStateException on a fragment that is not
                    // attached, hence the isAdded guard.
                    if (isAdded) {
                        val fm = childFragmentManager
                        // The tag lookup stops a fast double tap from stacking two theme dialogs;
                        // after a configuration change the restored dialog is found under the same
                        // tag.
                        if (fm.findFragmentByTag("ThemeFragment") == null) {
                            ThemePickerDialog().show(fm, "ThemeFragment")
                        }
                    }
                }
                "display" -> {
                    (activity as? SettingsActivity)?.also { act ->
                        act.replaceSettingsFragment(this@MainSettingsFragment, DisplaySettingsFragment())
                    }
                }
                "notification" -> {
                    (activity as? SettingsActivity)?.also { act ->
                        act.replaceSettingsFragment(this@MainSettingsFragment, NotificationSettingsFragment())
                    }
                }
                "playback" -> {
                    (activity as? SettingsActivity)?.also { act ->
                        act.replaceSettingsFragment(this@MainSettingsFragment, PlaybackSettingsFragment())
                    }
                }
                "backup" -> {
                    (activity as? SettingsActivity)?.also { act ->
                        act.replaceSettingsFragment(this@MainSettingsFragment, BackupFragment())
                    }
                }
                "data_and_sync" -> {
                    (activity as? SettingsActivity)?.also { act ->
                        act.replaceSettingsFragment(this@MainSettingsFragment, DataAndSyncSettingsFragment())
                    }
                }
                "metadata" -> {
                    (activity as? SettingsActivity)?.also { act ->
                        act.replaceSettingsFragment(this@MainSettingsFragment, MetadataSettingsFragment())
                    }
                }
                "blacklist" -> {
                    // The blacklist is a separate activity, not a pushed fragment, so it does not
                    // appear on this activity's fragment back stack.
                    context?.also {
                        it.startActivity(Intent(it, BlacklistActivity::class.java))
                    }
                }
                "equalizer" -> {
                    (activity as? SettingsActivity)?.also { act ->
                        act.replaceSettingsFragment(this@MainSettingsFragment, EqualizerSettingsFragment())
                    }
                }
                "audio_settings" -> {
                    (activity as? SettingsActivity)?.also { act ->
                        act.replaceSettingsFragment(this@MainSettingsFragment, AudioSettingsFragment())
                    }
                }
                "now_playing" -> {
                    (activity as? SettingsActivity)?.also { act ->
                        act.replaceSettingsFragment(this@MainSettingsFragment, NowPlayingStyleFragment())
                    }
                }
                "developer" -> {
                    (activity as? SettingsActivity)?.also { act ->
                        act.replaceSettingsFragment(this@MainSettingsFragment, DeveloperSettingsFragment())
                    }
                }
                "about" -> {
                    (activity as? SettingsActivity)?.also { act ->
                        act.replaceSettingsFragment(this@MainSettingsFragment, AboutSettingsFragment())
                    }
                }
            }
            return true
        }

        /**
         * Runs the pro check again each time the screen returns to the foreground.
         */
        override fun onResume() {
            super.onResume()
            hideUpgradeToPro()
        }
    }

    /**
     * Display screen: links to section customizing and keeps the visualizer checkbox in step with
     * the RECORD_AUDIO permission.
     */
    class DisplaySettingsFragment : BasePreferenceFragment(), Preference.OnPreferenceClickListener {
        /**
         * Field so that the grant callback in requestRecordAudioPermission can tick the box after
         * the permission dialog closes.
         */
        private var displayVisualizer: CheckBoxPreference? = null
        override fun onCreatePreferences(bundle: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.settings_display, rootKey)

            val pref = findPreference<Preference>("customize_sections")
                        pref?.onPreferenceClickListener = this


            displayVisualizer = findPreference("display_visualizer_in_now_playing")
            val requireContext = requireContext()
            // A stored true is unchecked here when the permission is missing, for example after it
            // was revoked in system settings, so the screen does not open with the box ticked
            // while access is lacking.
            if (!requireContext.hasPermission(Manifest.permission.RECORD_AUDIO)) {
                displayVisualizer?.isChecked = false
            }
            // Returning false from a change listener rejects the new value, so without permission
            // the tick is not saved yet. If the permission is then granted, the callback sets
            // isChecked itself, and that does persist. Unticking while the permission is held is
            // accepted as usual.
            displayVisualizer?.setOnPreferenceChangeListener { preference, newValue ->
                val hasRecordPermission = requireContext().hasPermission(Manifest.permission.RECORD_AUDIO)
                if (!hasRecordPermission) {
                    requestRecordAudioPermission()
                }
                // display visualizer only if we have record permission
                hasRecordPermission
            }
        }

        override fun onPreferenceClick(preference: Preference): Boolean {
            if (preference.key == "customize_sections") {
                val activity = (activity as? SettingsActivity)
                if (activity != null) {
                    // Pushed with the same helper as the main screen's entries, so back returns to
                    // this screen.
                    activity.replaceSettingsFragment(this, CustomizeListFragment())
                }
            }
            return true
        }

        private fun requestRecordAudioPermission() {
            // The requester belongs to the host BaseActivity and holds one grantListener, so the
            // listener and rationale are set right before each request. With no BaseActivity host
            // the request is skipped and the box stays unticked.
            val helper = baseActivity?.permissionRequester
            if (helper != null) {
                helper.grantListener = PermissionRequester.PermissionGrantListener { success ->
                    if (success) {
                        displayVisualizer?.isChecked = true
                    }
                }
                helper.rationaleMessageRes = R.string.permission_rationale_audio_recording
                // Permission already held: the finish(true) path is taken at once instead of
                // launching the system prompt.
                if (helper.activity.hasPermission(Manifest.permission.RECORD_AUDIO)) {
                    helper.finish(true)
                } else {
                    // System prompt; its outcome is routed through the requester, whose
                    // grantListener was set above.
                    helper.audioPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                }
            }
        }
    }

    class CustomizeListFragment : BasePreferenceFragment() {
        override fun onCreatePreferences(bundle: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.settings_customize_list, rootKey)
        }
    }

    class NotificationSettingsFragment : BasePreferenceFragment() {
        override fun onCreatePreferences(bundle: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.settings_notification, rootKey)

            val showSeekActionPreference = findPreference<Preference?>("use_notification_fast_forward")
            val showRewindActionPreference = findPreference<Preference?>("use_notification_rewind")

            // On API level 31 and above both notification action toggles are hidden; their stored
            // values are not changed here.
            if (Build.VERSION.SDK_INT >= 31) {
                showSeekActionPreference?.isVisible = false
                showRewindActionPreference?.isVisible = false
            }
        }
    }

    class AudioSettingsFragment : BasePreferenceFragment() {
        override fun onCreatePreferences(bundle: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.settings_audio, rootKey)
        }
    }

    class EqualizerSettingsFragment : BasePreferenceFragment() {
        override fun onCreatePreferences(bundle: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.settings_equalizer, rootKey)

            val openEqualizer = findPreference<Preference>("open_equalizer")
            openEqualizer?.setOnPreferenceClickListener {
                DialogActions.showEqualizer(activity)
                true
            }
        }
    }

    class AboutSettingsFragment : BasePreferenceFragment() {
        override fun onCreatePreferences(bundle: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.settings_about, rootKey)

            val privacy_policy = findPreference<Preference>("privacy_policy")
            // Opens the policy page with ACTION_VIEW. When no app can handle the intent,
            // startActivity throws, and the toast shows the address so the user can open it
            // another way.
            privacy_policy?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://app-vendor.example/privacy_policy")
                        )
                    )
                } catch (ex: Exception) {
                    context?.also {
                        it.showToast(getString(R.string.err_feedback_url, "https://app-vendor.example/privacy_policy"))
                    }
                }
                true
            }

            val contactUs = findPreference<Preference>("contact_us")
            contactUs?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                AppUtil.sendFeedbackEmail(context)
                true
            }

            findPreference<Preference>("app_version")?.also {
                // The summary is the version label, a space and the version, e.g. the label text
                // followed by 1.2.35. Without a main application the version stays null, and the
                // template then writes the text null after the label.
                val versionStr = getString(R.string.version)
                val application = context?.getMainApplication()
                val version = if (application != null) {
                    try {
                        "1.2.35"
                    } catch (ex: Exception) {
                        null
                    }
                } else null
                it.summary = "$versionStr $version"
            }
        }
    }

    /**
     * Developer tools: the ad mediation debugger, a billing test screen and a file logger whose
     * current log can be sent by mail.
     */
    class DeveloperSettingsFragment : BasePreferenceFragment() {
        override fun onCreatePreferences(bundle: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.settings_developer, rootKey)

            // Open ad tester
            val adTester = findPreference<Preference>("ad_tester")
            val inAppBilling = findPreference<Preference>("in_app_billing")
            val enableCustomLogFile = findPreference<CheckBoxPreference>("enable_custom_file_logger")
            val sendCustomLogFile = findPreference<Preference>("send_custom_log_file")

            if (adTester != null) {
                adTester.setOnPreferenceClickListener {
                    // The debugger opens only when the host activity reports ads enabled;
                    // otherwise a toast explains why nothing opened.
                    if (requireBaseActivity.adsEnabled) {
                        AppLovinSdk.getInstance(context).showMediationDebugger()
                    } else {
                        context?.showToast("Ad sdk not initialized")
                    }
                    true
                }
            }

            // In-app billing
            if (inAppBilling != null) {
                inAppBilling.setOnPreferenceClickListener {
                    val intent = Intent(requireContext(), InAppBillingActivity::class.java)
                    requireContext().startActivity(intent)
                    true
                }
            }

            // setup logger
            if (Logger2.getLogger() != null) {
                // logger already initialized
                enableCustomLogFile?.isChecked = true
                // The checkbox and the send entry follow whether a logger already exists when the
                // screen is built, not the stored preference value.
                sendCustomLogFile?.isVisible = true
            } else {
                // hide by default
                sendCustomLogFile?.isVisible = false
            }

            // Summary names the file under logs/; e.g. a log file named app.log shows
            // logs/app.log.
            Logger2.getLogFile()?.also { logFile ->
                if (sendCustomLogFile != null) {
                    sendCustomLogFile.summary  = "logs/" + logFile.name
                }
            }

            if (enableCustomLogFile != null) {
                // The listener returns true for any value, so the checkbox saves the new state
                // even if enableFileLogger leaves no logger; in that case the send entry just
                // stays hidden. The switch itself happens later in a coroutine, after the listener
                // has returned.
                enableCustomLogFile.setOnPreferenceChangeListener { preference, newValue ->
                    if (newValue is Boolean) {
                        // Shown only for Boolean values, and each branch's coroutine ends with the
                        // matching dismiss, so a non-Boolean value opens and closes nothing.
                        requireBaseActivity.showLoadingDialog()
                        if (newValue) {
                            lifecycleScope.launch {
                                Logger2.enableFileLogger(requireContext())
                                // Checked again after enabling, and the send entry is shown only
                                // if a logger now exists.
                                if (Logger2.getLogger() != null) {
                                    sendCustomLogFile?.isVisible = true
                                    Logger2.getLogFile()?.also { logFile ->
                                        if (sendCustomLogFile != null) {
                                            sendCustomLogFile.summary = "logs/" + logFile.name
                                        }
                                    }
                                }
                                requireBaseActivity.dismissLoadingDialog()
                            }
                        } else {
                            lifecycleScope.launch {
                                Logger2.disableFileLogger()
                                // Hidden on disable so a stale file cannot be offered for sending.
                                sendCustomLogFile?.isVisible = false
                                requireBaseActivity.dismissLoadingDialog()
                            }
                        }
                    }
                    // continue with save
                    true
                }
            }

            // Sends the current log file through a chooser; when there is no log file the click is
            // simply consumed.
            sendCustomLogFile?.setOnPreferenceClickListener storePreferenceClickListener@{ preference ->
                val file = Logger2.getLogFile() ?: return@storePreferenceClickListener true
                val context = requireContext()
                try {
                    // FileProvider.getUriForFile needs the authority of a provider declared in the
                    // manifest and a file inside its configured paths; otherwise it throws
                    // IllegalArgumentException, which the catch below logs instead of crashing.
                    val uri = FileProvider.getUriForFile(context, context.packageName + ".provider", file)
                    val emailIntent = Intent(Intent.ACTION_SEND)
                    // set flag to give temporary permission to external app to use the FileProvider
                    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    // setting attachment type
                    emailIntent.setType("vnd.android.cursor.dir/email")
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@app-vendor.example"))
                    // set the uri
                    emailIntent.putExtra(Intent.EXTRA_STREAM, uri)
                    // start the Email chooser and pass to the user chooser
                    context.startActivity(Intent.createChooser(emailIntent, "Send Logs..."))
                } catch (ex: Exception) {
                    // Any failure, including a missing mail app, ends here; the user sees no
                    // message.
                    Logger2.logException(ex)
                }
                true
            }

        }
    }

    /**
     * Metadata tools: re-read song metadata, reload or clear artist info, and clear the image
     * cache, with the cache size and the artist info count shown as summaries.
     */
    class MetadataSettingsFragment : BasePreferenceFragment() {
        override fun onCreatePreferences(bundle: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.settings_metadata, rootKey)

            // reload metadata
            val reloadMetadata = findPreference<Preference?>("reload_metadata")
            if (reloadMetadata != null) {
                reloadMetadata.setOnPreferenceClickListener {
                    // every source, every song: the metadata is read again
                    FileSyncService.Launcher.sendRequest(activity, MediaRequest.Retrieve(null, true))
                    true
                }
            }

            // reload artist info
            val reloadArtistInfo = findPreference<Preference?>("reload_artist_info")
            if (reloadArtistInfo != null) {
                reloadArtistInfo.setOnPreferenceClickListener setupPreferenceClickListener@{ preference ->
                    val activity = this.activity ?: return@setupPreferenceClickListener true
                    // ensure that activity is not finishing
                    if (activity.isFinishing) {
                        return@setupPreferenceClickListener true
                    }

                    // check for an internet connection
                    var hasInternetConnection: Boolean
                    try {
                        // A failure in the connectivity lookup is logged and treated as offline.
                        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                        val capabilities = cm?.getNetworkCapabilities(cm.activeNetwork)
                        // Only Wi-Fi or cellular transport counts as online: a network with only
                        // ethernet transport gives false, and no active network leaves
                        // capabilities null, which also gives false.
                        hasInternetConnection = capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true || capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true
                    } catch (ex: Exception) {
                        Logger2.logException(ex)
                        hasInternetConnection = false
                    }
                    if (!hasInternetConnection) {
                        // if there is no data connection
                        activity.showToastRes(R.string.err_no_internet)
                        // stop here
                        return@setupPreferenceClickListener true
                    }

                    // if there is internet connection
                    // create a dialog
                    val builder = AlertDialog.Builder(activity)
                    builder.setTitle(R.string.reload_artist_info)
                    // One mutable flag handed to both the multi-choice listener and the OK
                    // listener, so both work on the same checkbox state; it starts false, matching
                    // booleanArrayOf(false).
                    val checked = Ref.BooleanRef()
                    builder.setMultiChoiceItems(
                        arrayOf<CharSequence>(activity.getString(R.string.warning_magic_coloring_will_replace_the_entire_library)),
                        booleanArrayOf(false),
                        MultiChoiceListener(checked)
                    )
                    // The dialog itself does no work; anything done on OK is left to
                    // SyncOnClickListener, and cancel only closes the dialog.
                    builder.setPositiveButton(R.string.ok, SyncOnClickListener(activity, checked))
                    builder.setNegativeButton(R.string.cancel, null)
                    builder.show()
                    true
                }
            }


            // clear artwork cache
            val deleteArtwork = findPreference<Preference?>("clear_artwork_cache")
            if (deleteArtwork != null) {
                deleteArtwork.setOnPreferenceClickListener { preference ->


                    lifecycleScope.launch {
                        // lifecycleScope runs this block on the main thread, which Glide requires
                        // for clearMemory; clearDiskCache must run off the main thread, hence the
                        // IO block.
                        baseActivity?.showLoadingDialog()
                        val requireContext = requireContext()
                        val im = Glide.get(requireContext)
                        im.clearMemory()
                        withContext(Dispatchers.IO) {
                            im.clearDiskCache()
                        }
                        baseActivity?.dismissLoadingDialog()
                        // Recomputed after the wipe so the summary shows the new disk cache size.
                        updateArtworkSummary(deleteArtwork)
                    }

                    true
                }
            }
            // Initial size; the call is null-safe, so a missing preference only costs the size
            // computation.
            updateArtworkSummary(deleteArtwork)

            // clear artist info
            val clearArtistInfo = findPreference<Preference?>("clear_artist_info")
            if (clearArtistInfo != null) {
                // Asks for confirmation first; the clearing runs only when OK is pressed.
                clearArtistInfo.setOnPreferenceClickListener { it ->
                    androidx.appcompat.app.AlertDialog.Builder(requireActivity())
                        .setTitle(R.string.clear_artist_info)
                        .setMessage(R.string.are_you_sure)
                        .setPositiveButton(R.string.ok) { dialog, which ->
                            lifecycleScope.launch {
                                baseActivity?.showLoadingDialog()
                                clearArtistInfo(null)
                                baseActivity?.dismissLoadingDialog()
                                // Recounts so the summary reflects the cleared store, then the
                                // song list is told to refresh.
                                updateArtistInfo(clearArtistInfo)
                                context?.sendRefreshSongList()
                            }
                        }
                        .setNegativeButton(R.string.cancel, null)
                        .show()
                    true
                }
            }
            updateArtistInfo(clearArtistInfo)

        }

        /**
         * Measures image_manager_disk_cache, the folder name of Glide's default internal disk
         * cache, on IO, then writes the formatted size on the main thread. requireContext throws
         * if the fragment has been detached by the time the block runs.
         */
        fun updateArtworkSummary(deleteArtwork: Preference?) {
            lifecycleScope.launch {
                val size = withContext(Dispatchers.IO) {
                    val dir = File(requireContext().cacheDir, "image_manager_disk_cache")
                    FileUtil.computeSize(dir)
                }
                deleteArtwork?.summary = FileUtil.formatSize(size)
            }
        }

        /**
         * Counts the stored artist info on IO and writes it back on the main thread; e.g. a count
         * of 42 shows 42 items.
         */
        private fun updateArtistInfo(clearArtistInfo: Preference?) {
            lifecycleScope.launch {
                val size: Long = withContext(Dispatchers.IO) { countArtistInfo() }
                clearArtistInfo?.summary = "$size items"
            }
        }
    }


    /**
     * Player screen: two options that only announce their change, plus sizes and clearing for the
     * internal player cache and the offline downloads cache.
     */
    class PlaybackSettingsFragment : BasePreferenceFragment() {

        override fun onCreatePreferences(bundle: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.settings_player, rootKey)

            val maxExoPlayerCacheSize = findPreference<ListPreference>("max_exoplayer_cache_size")
            if (maxExoPlayerCacheSize != null) {
                // Returning true keeps the new value; the snackbar only appears while the fragment
                // has a view.
                maxExoPlayerCacheSize.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue ->
                    val view = this.view
                    if (view != null) {
                        Snackbar.make(view, R.string.pref_applies_to_newly_initialized_players, Snackbar.LENGTH_SHORT)
                            .show()
                    }
                    // continue
                    true
                }
            }

            val preferSwDecoder = findPreference<CheckBoxPreference>("prefer_sw_decoder")
            if (preferSwDecoder != null) {
                    // Same handling as the cache size list: value saved, snackbar shown when a
                    // view exists.
                    preferSwDecoder.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue ->
                    val view = this.view
                    if (view != null) {
                        Snackbar.make(view, R.string.pref_applies_to_newly_initialized_players, Snackbar.LENGTH_SHORT)
                            .show()
                    }
                    // continue
                    true
                }
            }

            // ====================================================
            // show size of player cache
            // ====================================================

            val clearPlayerCache = findPreference<Preference>("clear_player_cache")
            if (clearPlayerCache != null) {
                val cache = context?.getMainApplication()?.getInternalCache()
                // cacheSpace is read while holding the cache object's monitor; with no application
                // or cache the size is 0, formatted like any other size.
                val cacheSize = if (cache != null) synchronized(cache) { cache.cacheSpace } else 0L
                clearPlayerCache.summary = FileUtil.formatSize(cacheSize)
            }

            if (clearPlayerCache != null) {
                // Confirmation first; removal then runs on IO key by key, and the summary is
                // blanked rather than recomputed.
                clearPlayerCache.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                    androidx.appcompat.app.AlertDialog.Builder(requireActivity())
                        .setMessage(R.string.are_you_sure)
                        .setPositiveButton(R.string.ok) { dialog, which ->
                            lifecycleScope.launch {
                                baseActivity?.showLoadingDialog()
                                withContext(Dispatchers.IO) {
                                    val application = context?.getMainApplication()
                                    if (application != null) {
                                        // Each cached resource is removed by key on the IO thread;
                                        // with no main application nothing is removed, but the
                                        // summary is still blanked.
                                        for (key in application.getInternalCache().keys) {
                                            application.getInternalCache().removeResource(key)
                                        }
                                    }
                                }
                                // Back on the main thread after withContext, so the preference can
                                // be changed safely from here.
                                clearPlayerCache.summary = null
                                baseActivity?.dismissLoadingDialog()
                            }
                        }
                        .setNegativeButton(R.string.cancel, null)
                        .show()
                    true
                }
            }
            // ====================================================
            // show size of external cache
            // ====================================================
            val removeAllExoDownloadsData = findPreference<Preference>("remove_all_exo_downloads_data")
            if (removeAllExoDownloadsData != null) {
                // Read without taking a lock, unlike the internal cache above; 0 when there is no
                // application or external cache.
                val exoDownloadsSize = context?.getMainApplication()?.externalCache?.cacheSpace ?: 0L
                removeAllExoDownloadsData.summary = FileUtil.formatSize(exoDownloadsSize)
            }

            if (removeAllExoDownloadsData != null) {
                removeAllExoDownloadsData.setOnPreferenceClickListener storePreferenceClickListener@{ preference: Preference? ->
                    androidx.appcompat.app.AlertDialog.Builder(requireContext())
                        .setMessage(R.string.are_you_sure)
                        .setPositiveButton(R.string.ok) { dialog, which ->
                            lifecycleScope.launch {

                                baseActivity?.showLoadingDialog()
                                // Runs between the loading dialog calls, and the summary is
                                // blanked only after it returns.
                                SongRepository.removeAllOfflineData(requireContext())

                                removeAllExoDownloadsData.summary = null

                                baseActivity?.dismissLoadingDialog()

                            }
                        }
                        .setNegativeButton(R.string.cancel, null)
                        .show()
                    true
                }
            }
        }
    }

    /**
     * Data screen: start a sync, reload all songs after a warning, and delete downloaded header
     * artwork.
     */
    class DataAndSyncSettingsFragment : BasePreferenceFragment() {
        override fun onCreatePreferences(bundle: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.settings_data_and_sync, rootKey)

            findPreference<Preference?>("refresh")?.also {
                it.setOnPreferenceClickListener { _ ->
                    // start syncing
                    FileSyncService.Launcher.enqueueById(context, null, false)
                    true
                }
            }

            val reload_songs = findPreference<Preference>("reload_songs")

            if (reload_songs != null) {
                reload_songs.setOnPreferenceClickListener {
                    val context = activity
                    // check that the activity is not finished
                    if (context != null && !context.isFinishing) {
                        // Showing a dialog needs a live activity window, which is why the
                        // finishing check comes first; confirm and cancel go to
                        // DataSyncConfirmListener and DataSyncCancelListener.
                        AlertDialog.Builder(context)
                            .setTitle(R.string.reload_songs)
                            .setMessage(R.string.reload_song_warning)
                            .setPositiveButton(android.R.string.ok, DataSyncConfirmListener(context, null))
                            .setNegativeButton(android.R.string.cancel, DataSyncCancelListener())
                            .show()
                    }
                    true
                }
            }

            val deleteArtwork = findPreference<Preference?>("delete_downloaded_artwork")
            if (deleteArtwork != null) {
                // The size is measured synchronously on the calling thread while the screen is
                // built.
                deleteArtwork.summary = getDownloadedArtworkDescription()
                deleteArtwork.setOnPreferenceClickListener {
                    deleteDownloadedArtwork(it)
                    true
                }
            }

        }

        /**
         * Confirms, then deletes the header artwork folder asynchronously. It acts only when the
         * host is a SettingsActivity, which also supplies showLoadingDialog.
         */
        private fun deleteDownloadedArtwork(preference: Preference) {

            val preferenceHolder = this
            val activity = activity as? SettingsActivity
            if (activity != null) {
                AlertDialog.Builder(activity)
                    .setMessage(R.string.delete_downloaded_artwork_message)
                    .setPositiveButton(android.R.string.ok) { dialog, which ->
                        preferenceHolder.lifecycleScope.launch {
                            // The loading dialog opened here is not closed in this method;
                            // ArtworkCacheListener receives the preference and the activity for
                            // the step that follows the deletion.
                            activity.showLoadingDialog()
                            val dir = File(StoragePaths.appGlideHeaderCacheDirPath)
                            FileUtil.deleteAsync(dir, ArtworkCacheListener(preference, activity))
                        }
                    }
                    .setNegativeButton(android.R.string.cancel, null)
                    .show()
            }
        }

        private fun getDownloadedArtworkDescription(): String? {
            val dir = File(StoragePaths.appGlideHeaderCacheDirPath)
            // Formats the measured size of the header artwork folder as summary text.
            return FileUtil.formatSize(FileUtil.measureSize(dir))
        }
    }
}
