/*
 * Shows a settings screen for one music source, picked by the id in the launching intent. The
 * activity checks that id, looks the source up through SourceUtil, sets the title and puts in a
 * preference fragment that gets the same id in its arguments. The fragment looks the source up
 * again and then builds the screen. The source's type decides which categories and actions are
 * shown. The listeners turn the source on and off, queue file syncs, reload metadata, reconnect,
 * re-enter WebDAV credentials or sign out. Sign-out runs in the view model's scope and reports its
 * result through a LiveData.
 */
package com.garrilin.source.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import com.garrilin.R
import com.garrilin.source.sync.FileSyncService
import app.ui.songs.BaseActivity
import app.source.CloudSource
import app.source.MusicSource
import app.databinding.SimpleToolbarBinding
import app.util.DataSyncCancelListener
import app.util.DataSyncConfirmListener
import app.util.DialogActions
import app.config.FragmentUtils.baseActivity
import app.config.FragmentUtils.requireBaseActivity
import app.source.ui.signOut
import app.source.ui.SourceViewModel
import app.source.dropbox.BaseWebDav
import app.source.dropbox.LocalSource
import app.source.dropbox.WebDavSignInCallback
import app.menu.dispatch.hasAudioPermission
import app.menu.dispatch.sendRefreshSongList
import app.menu.dispatch.showToast
import app.menu.dispatch.showToastRes
import source.util.SourceUtil
import kotlinx.coroutines.launch

class SourceSettingsActivity : BaseActivity() {

    private lateinit var viewBinding: SimpleToolbarBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = SimpleToolbarBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        setSupportActionBar(viewBinding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val sourceId = intent.getStringExtra(EXTRA_SOURCE_ID)
        // A missing extra closes the screen with a toast, but an id that SourceUtil cannot resolve
        // throws at the requireNotNull below.
        if (sourceId == null) {
            showToast("Source not found")
            finish()
            return
        }

        val source = requireNotNull(SourceUtil.getSource(sourceId)) { "source not found, sourceId = $sourceId" }
        title = source.getDescription(this)

        // The fragment gets the id through its arguments, not a field, so it can look the source
        // up by itself after the system recreates it.
        val fragment = SourceSettingsFragment().apply {
            arguments = Bundle().apply {
                putString(EXTRA_SOURCE_ID, sourceId)
            }
        }
        // This runs on every onCreate, including recreation, so a new fragment replaces any
        // restored one.
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.simple_fragment_container, fragment)
            commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the toolbar's up arrow is handled, and it goes back. Returning false for every item
        // leaves the event unconsumed.
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return false
    }

    class SourceSettingsFragment : PreferenceFragmentCompat() {

        private val viewModel: SourceViewModel by viewModels()
        private var sourceId: String? = null
        private var source: MusicSource? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            // This has to run before super.onCreate, because PreferenceFragmentCompat calls
            // onCreatePreferences from its onCreate and that method reads source. A missing
            // argument makes sourceId!! throw.
            arguments?.let { sourceId = it.getString(EXTRA_SOURCE_ID) }
            source = requireNotNull(SourceUtil.getSource(sourceId!!)) { "source not found, sourceId = $sourceId" }
            super.onCreate(savedInstanceState)
        }

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.preferences_source_settings, rootKey)

            val category_metadata = findPreference<PreferenceCategory>("category_metadata")
            val category_connection = findPreference<PreferenceCategory>("category_connection")
            val source_active = findPreference<CheckBoxPreference>("is_source_active")
            val reload_songs = findPreference<Preference>("reload_songs")
            val sync_songs = findPreference<Preference>("sync_songs")
            val reload_metadata = findPreference<Preference>("reload_metadata")
            val reconnect = findPreference<Preference>("reconnect")
            val setting_reauthorize = findPreference<Preference>("update_password")
            val setting_sign_out = findPreference<Preference>("sign_out")

            var isSourceActive = false
            if (source != null) {
                isSourceActive = source!!.isEnabled(requireContext())
                source_active?.isChecked = isSourceActive

                // Only cloud sources show the metadata and connection categories. Local and other
                // sources hide both.
                if (source is CloudSource) {
                    category_metadata?.isVisible = true
                    category_connection?.isVisible = true
                } else {
                    category_metadata?.isVisible = false
                    category_connection?.isVisible = false
                }

                // The reload, sync and metadata actions are enabled only while the source is
                // active.
                reload_metadata?.isEnabled = isSourceActive
                reload_songs?.isEnabled = isSourceActive
                sync_songs?.isEnabled = isSourceActive
            }
            // The credential preference shows only for BaseWebDav sources. With a null source this
            // test is false.
            setting_reauthorize?.isVisible = source is BaseWebDav

            // The returned value decides whether the checkbox accepts the new state. Example:
            // turning on a LocalSource without audio permission returns false, so the box stays
            // unchecked while permission is requested. If permission is granted, the box is
            // re-read from the source and a sync is queued. Any value that is not a Boolean is
            // accepted without doing anything.
            source_active?.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    var granted = true
                    if (newValue is Boolean) {
                        // The source's enabled flag is written first, for both true and false,
                        // before any permission handling below.
                        source?.setEnabled(requireContext(), newValue)

                        // If the source is active, then handle permission and trigger a scan
                        val isActive = newValue
                        if (isActive) {
                            if (source is LocalSource) { // if enabled, trigger permission and scan
                                val currentContext = context
                                if (currentContext != null && !currentContext.hasAudioPermission()) {

                                    granted = false
                                    baseActivity?.permissionRequester?.checkStoragePermission(
                                        R.string.cloud_sync_not_supported
                                    ) { permissionGranted ->
                                        if (permissionGranted) {
                                            updateSourceActivePref()
                                            sendSyncRequest()
                                        }
                                    }
                                }
                            }

                            // Let's trigger a scan only if has permission
                            if (granted) {
                                sendSyncRequest()
                            }
                        }

                        // These follow the requested value even when the checkbox change is
                        // refused above.
                        reload_metadata?.isEnabled = isActive
                        reload_songs?.isEnabled = isActive
                        sync_songs?.isEnabled = isActive

                        // The song list is told to refresh on every on or off change.
                        context?.sendRefreshSongList()
                    }
                    granted
                }

            reload_songs?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                val activity = activity
                val sourceId = sourceId
                // The confirmation dialog only opens while the activity is alive. The confirm
                // listener gets the activity and the source id.
                if (activity != null && !activity.isFinishing) {
                    AlertDialog.Builder(activity)
                        .setTitle(R.string.reload_songs)
                        .setMessage(R.string.reload_songs_message)
                        .setPositiveButton(android.R.string.ok, DataSyncConfirmListener(activity, sourceId))
                        .setNegativeButton(android.R.string.cancel, DataSyncCancelListener())
                        .show()
                }
                true
            }
            sync_songs?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                // Queues a sync right away, with no confirmation, using the same arguments as
                // sendSyncRequest.
                FileSyncService.Launcher.enqueueById(activity, sourceId, false)
                true
            }
            reload_metadata?.onPreferenceClickListener =
                Preference.OnPreferenceClickListener {
                    // sourceId is non-null here, because onCreate has already resolved it.
                    DialogActions.showSyncDialog(activity, sourceId!!)
                    true
                }
            reconnect?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                // Only cloud sources react. For other sources the click is consumed and nothing
                // happens.
                if (source is CloudSource) {
                    baseActivity?.observeCloudLogin(sourceId!!)
                }
                true
            }
            setting_reauthorize?.onPreferenceClickListener =
                Preference.OnPreferenceClickListener {
                    // The cast relies on this preference being visible only for BaseWebDav
                    // sources. The login dialog is filled in with the stored server URL and
                    // username.
                    val webDav = source as BaseWebDav
                    val baseActivity = requireBaseActivity
                    val applicationContext = baseActivity.applicationContext
                    val credentials = webDav.credentials
                    baseActivity.showWebDavLogin(
                        webDav,
                        credentials.getServerUrl(applicationContext),
                        credentials.getUsername(applicationContext),
                        WebDavSignInCallback(webDav, applicationContext, baseActivity, MutableLiveData())
                    )
                    true
                }
            setting_sign_out?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                showSignOutDialog()
                true
            }

        }


        private fun updateSourceActivePref() {
            // The permission callback can arrive after the fragment is detached, so this is
            // guarded. It re-reads the source's stored state instead of trusting the value that
            // was requested.
            if (isAdded) {
                findPreference<CheckBoxPreference>("is_source_active")?.isChecked =
                    source != null && source!!.isEnabled(requireContext())
            }
        }


        private fun sendSyncRequest() {
            // Called from the activation listener and the permission callback.
            FileSyncService.Launcher.enqueueById(context, sourceId, false)
        }

        private fun showSignOutDialog() {
            // Only cloud sources get the confirmation dialog. For any other source the sign-out
            // click does nothing.
            if (source is CloudSource) {
                AlertDialog.Builder(requireContext())
                    .setTitle(R.string.sign_out)
                    .setMessage(R.string.cloud_log_out_description)
                    .setPositiveButton(R.string.ok_button) { _, _ -> signOut() }
                    .setNegativeButton(R.string.btn_cancel, null)
                    .show()
            }
        }

        private fun signOut() {
            // The loading dialog is shown before the coroutine starts, and every result from the
            // observer closes it.
            baseActivity?.showLoadingDialog()
            val cloudSource = source as CloudSource
            val signOutState = MutableLiveData<Boolean>()
            // viewModelScope keeps the sign-out running beyond the fragment's view. The LiveData
            // carries its result back.
            viewModel.viewModelScope.launch {
                signOut(cloudSource, viewModel, signOutState)
            }
            // The observer is added after launch. LiveData gives a new active observer its latest
            // value, so a result set earlier still arrives. Tying it to viewLifecycleOwner removes
            // it when the view is destroyed. Success closes the settings screen, and failure shows
            // a toast.
            signOutState.observe(viewLifecycleOwner) { success ->
                baseActivity?.dismissLoadingDialog()
                if (success) {
                    activity?.finish()
                } else {
                    context?.let { it.showToastRes(R.string.sign_out_failed) }
                }
            }
        }
    }

    companion object {
        const val EXTRA_SOURCE_ID = "source_id"
        const val initialValue = 0

        /**
         * Entry point that builds the intent with the id extra that onCreate requires.
         */
        fun show(context: Context, sourceId: String) {
            val intent = Intent(context, SourceSettingsActivity::class.java)
            intent.putExtra(EXTRA_SOURCE_ID, sourceId)
            context.startActivity(intent)
        }
    }
}
