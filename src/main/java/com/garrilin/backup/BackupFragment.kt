package com.garrilin.backup

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.backup.BackupFilesLoader
import app.backup.BackupConfirmListener
import app.backup.BackupListAdapter
import app.backup.BackupListObserver
import app.backup.BackupOptions
import app.backup.BackupOptionsChoiceListener
import app.backup.BackupViewModel
import app.backup.DriveSignInClickListener
import app.backup.LocalBackupResultHandler
import app.backup.ProgressVisibilityHandler
import app.backup.StartBackupClickListener
import app.databinding.ProgressRecyclerBinding
import app.menu.dispatch.showToastRes
import app.source.dropbox.GoogleDriveSource
import com.garrilin.R
import com.garrilin.ui.views.recyclerview.BaseRecyclerView
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * Settings > Backup: backs the library up to a file the user picks or to Google Drive's app-data
 * folder, lists the Drive backups and restores or deletes one. Local backups are restored from a
 * file the user picks.
 */
class BackupFragment : Fragment() {

    /**
     * Null outside the view's lifetime.
     */
    var binding: ProgressRecyclerBinding? = null
    lateinit var adapter: BackupListAdapter
    lateinit var viewModel: BackupViewModel

    /**
     * Options chosen for a local backup while the user picks where to save it.
     */
    internal var pendingBackupOptions: BackupOptions? = null

    private lateinit var locationPicker: ActivityResultLauncher<Intent>
    private lateinit var restorePicker: ActivityResultLauncher<Intent>

    /**
     * A finished backup sends this, so the new file shows up in the list.
     */
    private val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            loadBackups()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this)[BackupViewModel::class.java]
        locationPicker = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            LocalBackupResultHandler(this)
        )
        restorePicker = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val uri = result.data?.data
            val context = context
            if (result.resultCode == Activity.RESULT_OK && uri != null && context != null) {
                BackupService.start(context, "BACKUP_TYPE_LOCAL", sourceUri = uri)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_backup, container, false) as LinearLayout
        binding = ProgressRecyclerBinding(
            root,
            root.requireViewById<Button>(R.id.first_button),
            root.requireViewById<Button>(R.id.second_button),
            root.requireViewById<Button>(R.id.third_button),
            root.requireViewById<ProgressBar>(R.id.progress_bar),
            root.requireViewById<BaseRecyclerView>(R.id.recycler_view),
            root.requireViewById<Button>(R.id.action_button)
        )
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.setTitle(R.string.backup_and_restore)
        val binding = checkNotNull(binding)
        adapter = BackupListAdapter(this)
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
        binding.firstButton.setOnClickListener { showBackupOptions(false) }
        binding.secondButton.setOnClickListener { pickRestoreFile() }
        binding.thirdButton.setOnClickListener(DriveSignInClickListener(this))
        binding.actionButton.setOnClickListener(StartBackupClickListener(this))
        updateDriveViews()

        viewModel.backupFiles.observe(viewLifecycleOwner, BackupListObserver(this))
        viewModel.loading.observe(viewLifecycleOwner) { ProgressVisibilityHandler(this).invoke(it) }
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
            refreshReceiver,
            IntentFilter("com.garrilin.broadcast.refresh_backup_list")
        )
        loadBackups()
    }

    override fun onDestroyView() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(refreshReceiver)
        binding = null
        super.onDestroyView()
    }

    /**
     * Reloads the Drive backups; the list is empty while Drive's app-data folder is not connected.
     */
    fun loadBackups() {
        lifecycleScope.launch {
            BackupFilesLoader(viewModel).load()
        }
    }

    /**
     * The sign-in button names the connected account; the Drive backup button works only once
     * connected.
     */
    fun updateDriveViews() {
        val binding = binding ?: return
        val context = requireContext()
        val connected = GoogleDriveSource.isAppDataConnected(context)
        binding.thirdButton.text = if (connected) {
            GoogleDriveSource.getAccount(context)?.let { getString(R.string.backup_drive_signed_in, it.email) }
                ?: getString(R.string.backup_drive_sign_in)
        } else {
            getString(R.string.backup_drive_sign_in)
        }
        binding.actionButton.isEnabled = connected
    }

    /**
     * Asks what to back up; every part starts ticked. BackupConfirmListener starts the backup.
     */
    fun showBackupOptions(driveBackup: Boolean) {
        val option1 = Ref.BooleanRef().apply { element = true }
        val option2 = Ref.BooleanRef().apply { element = true }
        val option3 = Ref.BooleanRef().apply { element = true }
        val option4 = Ref.BooleanRef().apply { element = true }
        val option5 = Ref.BooleanRef().apply { element = true }
        val option6 = Ref.BooleanRef().apply { element = true }
        val option7 = Ref.BooleanRef().apply { element = true }
        AlertDialog.Builder(requireContext())
            .setTitle(if (driveBackup) R.string.backup_to_drive else R.string.backup_to_device)
            .setMultiChoiceItems(
                R.array.backup_options,
                booleanArrayOf(true, true, true, true, true, true, true),
                BackupOptionsChoiceListener(option1, option2, option3, option4, option5, option6, option7)
            )
            .setPositiveButton(
                R.string.backup_start,
                BackupConfirmListener(option1, option2, option3, option4, option5, option6, option7, driveBackup, this)
            )
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * Lets the user choose where the backup zip is written; LocalBackupResultHandler starts it.
     */
    fun launchLocationPicker() {
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "application/zip"
            putExtra(Intent.EXTRA_TITLE, "spiral-player-${System.currentTimeMillis()}.backup.zip")
        }
        try {
            locationPicker.launch(intent)
        } catch (e: Exception) {
            context?.showToastRes(R.string.no_file_picker)
        }
    }

    private fun pickRestoreFile() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "*/*"
        }
        try {
            restorePicker.launch(intent)
        } catch (e: Exception) {
            context?.showToastRes(R.string.no_file_picker)
        }
    }

    /**
     * Gets the outcome of a Drive sign-in: the views follow the new state and, once connected,
     * the backups are listed. Each sign-in is reported once.
     */
    class SignInObserver(
        private val fragment: BackupFragment,
        private val result: MutableLiveData<Boolean>
    ) : Observer<Boolean> {
        override fun onChanged(value: Boolean) {
            result.removeObserver(this)
            fragment.updateDriveViews()
            if (value) {
                fragment.loadBackups()
            } else {
                fragment.context?.showToastRes(R.string.backup_drive_sign_in_failed)
            }
        }
    }
}
