package com.garrilin.source.ui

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
import analytics.Analytics
import app.ui.songs.BaseActivity
import core.CloudSource
import core.Identity
import core.MusicSource
import app.databinding.SimpleToolbarBinding
import app.util.DataSyncCancelListener
import app.util.DataSyncConfirmListener
import app.util.DialogActions
import extensions.getBaseActivity
import extensions.requireBaseActivity
import app.source.ui.SignOutCoroutine
import app.source.ui.SourceViewModel
import sources.BaseWebDAV
import app.source.dropbox.LocalSource
import sources.WebDavAuthCallback
import utils.hasAudioPermission
import utils.sendRefreshSongList
import utils.showToast
import utils.showToastRes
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
        // Without a source id there is nothing to configure. Returning right after finish() keeps
        // the fragment from being added.
        if (sourceId == null) {
            showToast(this, "Source not found")
            finish()
            return
        }

        val source = Identity.resolve(Identity.ById(sourceId))
        title = source.getDescription(this)

        val fragment = SourceSettingsFragment().apply {
            arguments = Bundle().apply {
                putString(EXTRA_SOURCE_ID, sourceId)
            }
        }
        supportFragmentManager.beginTransaction().apply {
            add(R.id.simple_fragment_container, fragment)
            commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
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

        /**
         * The source must be resolved before super.onCreate, because PreferenceFragmentCompat
         * builds its preferences from inside onCreate and onCreatePreferences reads it. The
         * activity always passes EXTRA_SOURCE_ID, so without that argument this throws.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            arguments?.let { sourceId = it.getString(EXTRA_SOURCE_ID) }
            source = Identity.resolve(Identity.ById(sourceId!!))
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

            // This stays false when the source cannot be resolved. The action preferences below
            // then keep their state from the XML.
            var isSourceActive = false
            if (source != null) {
                isSourceActive = source!!.isEnabled(requireContext())
                source_active?.isChecked = isSourceActive

                // Metadata and connection settings apply only to cloud sources. For any other
                // source both categories are hidden.
                if (source is CloudSource) {
                    category_metadata?.isVisible = true
                    category_connection?.isVisible = true
                } else {
                    category_metadata?.isVisible = false
                    category_connection?.isVisible = false
                }

                reload_metadata?.isEnabled = isSourceActive
                reload_songs?.isEnabled = isSourceActive
                sync_songs?.isEnabled = isSourceActive
            }
            // This sits outside the null check because an "is" test on null is false, so a missing
            // source simply hides reauthorization.
            setting_reauthorize?.isVisible = source is BaseWebDAV

            source_active?.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    var granted = true
                    if (newValue is Boolean) {
                        source?.setEnabled(requireContext(), newValue)

                        // If the source is active, then handle permission and trigger a scan
                        val isActive = newValue
                        // A scan is sent here only when permission is already held. Otherwise the
                        // permission callback sends it, so exactly one request goes out per
                        // enable.
                        if (isActive) {
                            if (source is LocalSource) { // if enabled, trigger permission and scan
                                val currentContext = context
                                if (currentContext != null && !currentContext.hasAudioPermission()) {

                                    granted = false
                                    getBaseActivity()?.castHelper?.checkStoragePermission(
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

                        // The dependent actions track the new checkbox value right away, even
                        // before permission is granted.
                        reload_metadata?.isEnabled = isActive
                        reload_songs?.isEnabled = isActive
                        sync_songs?.isEnabled = isActive

                        // The song list is refreshed on every toggle so that songs from a disabled
                        // source disappear and those from an enabled one appear.
                        context?.sendRefreshSongList()
                    }
                    // Returning false leaves the checkbox unchanged while the audio permission
                    // request is pending. Once permission is granted, updateSourceActivePref
                    // re-reads the source's enabled state, which setEnabled has already stored.
                    granted
                }

            reload_songs?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                val activity = activity
                val sourceId = sourceId
                // A dialog shown on a finishing or detached activity cannot attach to a window, so
                // it is skipped.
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
                FileSyncService.enqueueById(activity, sourceId, false)
                true
            }
            reload_metadata?.onPreferenceClickListener =
                Preference.OnPreferenceClickListener {
                    DialogActions.showAddToPlaylistDialog(activity, sourceId)
                    true
                }
            reconnect?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                if (source is CloudSource) {
                    getBaseActivity()?.reconnectSource(sourceId!!)
                }
                true
            }
            setting_reauthorize?.onPreferenceClickListener =
                Preference.OnPreferenceClickListener {
                    // This preference is visible only when the source is a BaseWebDAV, so the cast
                    // holds whenever it can be clicked.
                    val webDav = source as BaseWebDAV
                    val baseActivity = requireBaseActivity()
                    val applicationContext = baseActivity.applicationContext
                    val credentials = webDav.credentials
                    baseActivity.showWebDavCredentialsDialog(
                        webDav,
                        credentials.getUsername(applicationContext),
                        credentials.getPassword(applicationContext),
                        WebDavAuthCallback(webDav, applicationContext)
                    )
                    true
                }
            setting_sign_out?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                showSignOutDialog()
                true
            }

        }


        private fun updateSourceActivePref() {
            // The permission callback can arrive after the fragment is detached. requireContext
            // would then throw, so the update is skipped.
            if (isAdded) {
                findPreference<CheckBoxPreference>("is_source_active")?.isChecked =
                    source != null && source!!.isEnabled(requireContext())
            }
        }


        private fun sendSyncRequest() {
            FileSyncService.enqueueById(context, sourceId, false)
        }

        private fun showSignOutDialog() {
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
            getBaseActivity()?.showLoadingDialog()
            val cloudSource = source as CloudSource
            val signOutState = MutableLiveData<Boolean>()
            // The coroutine runs in the view model's scope, so it is not cancelled with the
            // fragment view.
            viewModel.viewModelScope.launch(
                block = SignOutCoroutine(
                    cloudSource,
                    viewModel,
                    signOutState,
                    null
                )
            )
            // The LiveData is created fresh for each sign-out. Observing with viewLifecycleOwner
            // drops the observer when the view is destroyed, so no result is delivered to a dead
            // view.
            signOutState.observe(viewLifecycleOwner) { success ->
                getBaseActivity()?.hideLoadingDialog()
                val id = source!!.id
                val bundle = Bundle()
                bundle.putString("source_id", id)
                // An analytics failure must not stop the dialog from closing or the result from
                // being handled below.
                try {
                    Analytics.getInstance().tracker.logEvent(null, "cloud_source_logout", bundle, false)
                } catch (e: Exception) {
                    // Analytics failures are ignored
                }
                if (success) {
                    activity?.finish()
                } else {
                    context?.let { showToastRes(R.string.sign_out_failed, it) }
                }
            }
        }
    }

    companion object {
        const val EXTRA_SOURCE_ID = "source_id"
        const val initialValue = 0
    }
}
