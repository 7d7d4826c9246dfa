package com.garrilin.ui.screens.songs

import android.app.Activity
import android.app.RecoverableSecurityException
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.menu.dispatch.getParcelableExtraCompat
import app.menu.dispatch.sendUpdateMetadata
import app.menu.dispatch.showToastRes
import app.model.AudioTag
import app.model.Song
import app.model.SongFile
import app.repository.SongRepository
import app.ui.songs.BaseActivity
import app.util.GenreNames
import app.util.Logger2
import app.viewmodels.SongsViewModel
import com.garrilin.R
import com.garrilin.source.sync.FileSyncService
import kotlinx.coroutines.launch

/**
 * The tag editor: shows a song's title, artist, album, album artist, track number, year and genre,
 * and saves the edited values into the file (and, for a song of a cloud source, back to the source).
 */
class SongInfoActivity : BaseActivity() {

    companion object {
        private const val EXTRA_SONG = "EXTRA_SONG"

        @JvmStatic
        fun start(context: Context, song: Song) {
            val intent = Intent(context, SongInfoActivity::class.java)
            intent.putExtra(EXTRA_SONG, song)
            // Callers may hold a non-activity context (the application).
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    val viewModel: SongsViewModel by viewModels()
    lateinit var song: Song
    var songFile: SongFile? = null

    private lateinit var titleInput: EditText
    private lateinit var artistInput: EditText
    private lateinit var albumInput: EditText
    private lateinit var albumArtistInput: EditText
    private lateinit var trackInput: EditText
    private lateinit var yearInput: EditText
    private lateinit var genreInput: EditText
    private lateinit var saveButton: Button

    /**
     * Asks for write access to a file the app does not own (Android 10+); a granted request saves
     * again.
     */
    val intentSenderLauncher: ActivityResultLauncher<IntentSenderRequest> =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) saveChanges()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_song_info)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        titleInput = ActivityCompat.requireViewById<EditText>(this, R.id.title_input)
        artistInput = ActivityCompat.requireViewById<EditText>(this, R.id.artist_input)
        albumInput = ActivityCompat.requireViewById<EditText>(this, R.id.album_input)
        albumArtistInput = ActivityCompat.requireViewById<EditText>(this, R.id.album_artist_input)
        trackInput = ActivityCompat.requireViewById<EditText>(this, R.id.track_input)
        yearInput = ActivityCompat.requireViewById<EditText>(this, R.id.year_input)
        genreInput = ActivityCompat.requireViewById<EditText>(this, R.id.genre_input)
        saveButton = ActivityCompat.requireViewById<Button>(this, R.id.save_button)
        // Enabled once the tags are shown.
        saveButton.isEnabled = false
        saveButton.setOnClickListener { saveChanges() }

        val receivedSong = intent?.getParcelableExtraCompat(EXTRA_SONG, Song::class.java)
        if (receivedSong == null) {
            showToastRes(R.string.song_not_found)
            finish()
            return
        }
        song = receivedSong
        lifecycleScope.launch { loadSongInfo() }
    }

    /**
     * Fills the fields from the song's database row. If no row matches the song's file and source
     * ids, a toast is shown and the activity closes.
     */
    private suspend fun loadSongInfo() {
        val file = SongRepository.findInFileAndSource(song.fileId, song.sourceId)
        if (file == null) {
            showToastRes(R.string.song_not_found)
            finish()
            return
        }
        songFile = file
        title = file.displayTitle
        titleInput.setText(file.title)
        artistInput.setText(file.artist)
        albumInput.setText(file.album)
        albumArtistInput.setText(file.albumArtist)
        // Text that is not a number shows as empty; only the last three digits are kept
        // ("1005" shows as 5).
        var trackNumber = file.trackNumber.toIntOrNull() ?: -1
        if (trackNumber >= 1000) {
            trackNumber %= 1000
        }
        trackInput.setText(if (trackNumber >= 0) "$trackNumber" else "")
        yearInput.setText(file.year)
        genreInput.setText(GenreNames.getGenreName(file.genre) ?: "")
        saveButton.isEnabled = true
    }

    /**
     * Every field is written: an emptied field deletes that tag, the others overwrite it.
     */
    fun buildAudioTag(): AudioTag {
        return AudioTag(
            titleInput.text.toString().trim(),
            artistInput.text.toString().trim(),
            albumInput.text.toString().trim(),
            albumArtistInput.text.toString().trim(),
            trackInput.text.toString().trim(),
            null,
            yearInput.text.toString().trim(),
            genreInput.text.toString().trim(),
            null
        )
    }

    fun saveChanges() {
        if (songFile == null) return
        val tag = buildAudioTag()
        showLoadingDialog()
        viewModel.updateSong(song, tag, null, false)
            .observe(this, Observer { e -> onSaveResult(e, tag) })
    }

    /**
     * A null exception means the tags were saved; the song of a cloud source is then queued for
     * upload (FileSyncService skips local and read-only songs).
     */
    private fun onSaveResult(e: Exception?, tag: AudioTag) {
        dismissLoadingDialog()
        if (e == null) {
            FileSyncService.Launcher.enqueueSong(this, song, tag, null, false)
            sendUpdateMetadata(song)
            showToastRes(R.string.file_info_updated)
            finish()
            return
        }
        Logger2.logError("SongInfoActivity", e)
        // RecoverableSecurityException exists only from API 29: its intent asks the user for
        // write access, and no failure toast is shown.
        if (Build.VERSION.SDK_INT >= 29 && e is RecoverableSecurityException) {
            val request = IntentSenderRequest.Builder(e.userAction.actionIntent.intentSender).build()
            intentSenderLauncher.launch(request)
            return
        }
        showToastRes(R.string.cannot_save_tags)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
