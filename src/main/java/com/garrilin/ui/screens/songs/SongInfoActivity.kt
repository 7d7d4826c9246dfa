package com.garrilin.ui.screens.songs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import app.databinding.TrackEditFormBinding
import app.menu.dispatch.getParcelableExtraCompat
import app.menu.dispatch.showToastRes
import app.model.AudioTag
import app.model.Song
import app.model.SongFile
import app.ui.songs.BaseActivity
import app.ui.songs2.DiscogsSearchClickListener
import app.ui.songs2.LambdaObserver
import app.ui.songs2.SongInfoResultCallback
import app.ui.songs2.SongUpdateHandler
import app.ui.songs2.loadSongInfo
import app.viewmodels.SongsViewModel
import com.bumptech.glide.Glide
import com.garrilin.R
import kotlinx.coroutines.launch

/**
 * The tag editor: shows a song's title, artist, album, album artist, track number, year, genre and
 * artwork (app/ui/songs2 loadSongInfo fills it), and saves the edited values into the file
 * (SongUpdateHandler takes the result; a song of a cloud source is then queued for upload).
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

    lateinit var viewBinding: TrackEditFormBinding
    val viewModel: SongsViewModel by viewModels()
    lateinit var song: Song
    var songFile: SongFile? = null

    /** A picked image for the artwork; with [removeArtwork] the file's artwork is deleted instead. */
    var artworkUri: Uri? = null
    var removeArtwork = false

    /** Queue the saved song for upload to its source (FileSyncService skips local and read-only songs). */
    var saveAndUpload = true

    /** Any edit of a field enables save. */
    val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            viewBinding.saveButton.isEnabled = true
        }
    }

    /** Asks for write access to a file the app does not own (Android 10+); a granted request saves again. */
    val intentSenderLauncher: ActivityResultLauncher<IntentSenderRequest> =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) saveChanges()
        }

    val discogsLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), SongInfoResultCallback(this))

    val pickImageLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            if (uri != null) {
                artworkUri = uri
                removeArtwork = false
                refreshArtwork()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = TrackEditFormBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        setSupportActionBar(viewBinding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Enabled by the first edit.
        viewBinding.saveButton.isEnabled = false
        val receivedSong = intent?.getParcelableExtraCompat(EXTRA_SONG, Song::class.java)
        if (receivedSong == null) {
            showToastRes(R.string.song_not_found)
            finish()
            return
        }
        song = receivedSong
        lifecycleScope.launch { loadSongInfo(this@SongInfoActivity, receivedSong) }
    }

    fun onSongInfoLoaded() = refreshArtwork()

    /** Shows the picked image, none when the artwork is to be removed, or else the song's own. */
    fun refreshArtwork() {
        val model: Any? = if (removeArtwork) null else artworkUri ?: song.getThumbnailUri()
        Glide.with(this).load(model).into(viewBinding.coverImage)
    }

    /**
     * The editable fields (the form's views under their ids' order: commentInput is the title,
     * albumInput the artist, titleInput the album, artistInput the album artist, pathInput the
     * track number, urlInput the year, lyricsInput the genre). An emptied field deletes that tag.
     */
    fun buildAudioTag(): AudioTag = viewBinding.run {
        AudioTag(commentInput.text.toString().trim(), albumInput.text.toString().trim(),
            titleInput.text.toString().trim(), artistInput.text.toString().trim(),
            pathInput.text.toString().trim(), null, urlInput.text.toString().trim(),
            lyricsInput.text.toString().trim(), null)
    }

    fun saveChanges() {
        if (songFile == null) return
        showLoadingDialog()
        viewModel.updateTags(song, buildAudioTag(), artworkUri, removeArtwork)
            .observe(this, LambdaObserver(SongUpdateHandler(this)))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(Menu.NONE, R.id.action_search_discogs, Menu.NONE, R.string.search_discogs)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.action_search_discogs -> DiscogsSearchClickListener(this).onClick(viewBinding.toolbar)
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }
}

/** The edit-artwork button: picks an image. */
class ClearTrackClickListener(private val activity: SongInfoActivity) : View.OnClickListener {
    override fun onClick(view: View) = activity.pickImageLauncher.launch("image/*")
}

/** The delete-artwork button. */
class ClearTitleClickListener(private val activity: SongInfoActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.artworkUri = null
        activity.removeArtwork = true
        activity.viewBinding.saveButton.isEnabled = true
        activity.refreshArtwork()
    }
}

/** The restore-artwork button: back to the file's own artwork. */
class ClearLyricsClickListener(private val activity: SongInfoActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.artworkUri = null
        activity.removeArtwork = false
        activity.refreshArtwork()
    }
}

class SaveClickListener(private val activity: SongInfoActivity) : View.OnClickListener {
    override fun onClick(view: View) = activity.saveChanges()
}
