/*
 * Lets the user edit an album's name, album artist, year and cover, then writes these to the
 * album's tracks through SongsViewModel. onCreate reads the album from the intent and passes it,
 * with this activity, to RequestUpdatedAlbumContinuation inside lifecycleScope. Cover images load
 * through Glide, and CoverLoadListener reports each outcome to setLoadingState, which picks the
 * artwork buttons to show. Saving reads the form with buildAudioTag and observes the update of the
 * first pending track through TrackSaveResultHandler. The saveAndUpload flag is written to the
 * instance state bundle and read back in onCreate.
 */
package com.garrilin.ui.screens.album

import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import app.databinding.PlaylistEditBinding
import app.model.Album
import app.model.AudioTag
import app.model.Song
import app.menu.dispatch.getParcelableExtraCompat
import app.menu.dispatch.isUnsupported
import app.menu.dispatch.showToast
import app.menu.dispatch.showToastRes
import app.ui.songs.BaseActivity
import app.ui.album.AlbumInfoResultCallback
import app.ui.album.RequestUpdatedAlbumContinuation
import albums.AlbumOptionsClickListener
import albums.ImagePickResultCallback
import albums.IntentSenderResultCallback
import app.ui.album.DeleteTrackResultCallback as TrackSaveResultHandler
import app.util.DialogActions.showPremiumPrompt
import app.viewmodels.SongsViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException

class AlbumInfoActivity : BaseActivity() {

    lateinit var viewBinding: PlaylistEditBinding
    val viewModel: SongsViewModel by viewModels()
    lateinit var album: Album
    var tracks = ArrayList<Song>()
    /**
     * The songs that saveChanges writes the form to; when it is empty, saving just closes the
     * screen.
     */
    val pendingTracks = ArrayList<Song>()
    /**
     * A newly picked cover image: loadArtwork shows it in place of the album's own artwork, a
     * failed load of it shows a toast, and it goes with each track update.
     */
    var coverUri: Uri? = null
    /**
     * When true, loadArtwork loads no image, a failed load leaves the restore button visible, and
     * the flag goes with each track update.
     */
    var hasCustomCover = false
    /**
     * Kept across recreation under the key "saveAndUpload", which onCreate and onSaveInstanceState
     * must both use.
     */
    var saveAndUpload: Boolean = false

    /**
     * The launchers are registered as properties so they exist before the activity starts, as the
     * activity result API requires; each sends its result to a callback that holds this activity.
     */
    val pickImageLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.GetContent(), ImagePickResultCallback(this))

    val intentSenderLauncher: ActivityResultLauncher<IntentSenderRequest> =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult(), IntentSenderResultCallback(this))

    val startActivityLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        AlbumInfoResultCallback(this)
    )

    // Shows the artwork action buttons that fit the result of the last cover load
    fun setLoadingState(loaded: Boolean) {
        // The edit button shows whatever the outcome. A load that fails with hasCustomCover true
        // leaves edit and restore visible and delete hidden.
        viewBinding.editArtwork.visibility = View.VISIBLE
        if (loaded) {
            viewBinding.restoreArtwork.visibility = View.GONE
            viewBinding.deleteArtwork.visibility = View.VISIBLE
            return
        }
        if (loaded && !hasCustomCover) {
            viewBinding.restoreArtwork.visibility = View.GONE
            viewBinding.deleteArtwork.visibility = View.GONE
            return
        }
        viewBinding.deleteArtwork.visibility = View.GONE
        if (hasCustomCover) {
            viewBinding.restoreArtwork.visibility = View.VISIBLE
            return
        }
        viewBinding.restoreArtwork.visibility = View.GONE
    }

    fun buildAudioTag(): AudioTag {
        // A null text gives null, and an empty field gives an empty string; only these three
        // values come from the form.
        val albumName = viewBinding.album.text?.toString()
        val albumArtist = viewBinding.albumArtist.text?.toString()
        val year = viewBinding.year.text?.toString()
        return AudioTag(null, null, albumName, albumArtist, null, null, year, null, null)
    }

    fun loadArtwork() {
        // All three artwork buttons stay hidden while the image loads, and CoverLoadListener shows
        // the right ones once Glide reports the outcome.
        viewBinding.editArtwork.visibility = View.GONE
        viewBinding.deleteArtwork.visibility = View.GONE
        viewBinding.restoreArtwork.visibility = View.GONE
        val listener = CoverLoadListener()
        // A removed cover loads nothing; otherwise a newly picked image wins over the album's own artwork
        val uri = if (hasCustomCover) null else coverUri ?: album.artwork
        Glide.with(this).load(uri).listener(listener)
            .into(viewBinding.albumArt)
    }

    fun saveChanges() {
        // Every pending track gets the same tag values and cover settings, one at a time: the
        // result handler of each update saves the next.
        val pendingTracks = pendingTracks
        // With nothing to save, the screen closes without showing the loading dialog.
        if (pendingTracks.isEmpty()) {
            finish()
            return
        }
        showLoadingDialog()
        // take(1) starts only the first track here. The LiveData from updateTags is observed with
        // this activity as lifecycle owner, so its results stop arriving once the activity is
        // destroyed.
        for (song in pendingTracks.take(1)) {
            val data = viewModel.updateTags(song, buildAudioTag(), coverUri, hasCustomCover)
            data.observe(this, TrackSaveResultHandler(this, song))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = PlaylistEditBinding.inflate(layoutInflater).also {
            setContentView(it.root)
            setSupportActionBar(it.toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        val intent = intent
        // The album comes only from the EXTRA_ALBUM extra; if it is missing, the screen closes
        // with a toast.
        val receivedAlbum = intent?.getParcelableExtraCompat("EXTRA_ALBUM", Album::class.java)

        // Only a recreated activity gets a bundle, so a fresh start keeps saveAndUpload false.
        savedInstanceState?.let { bundle ->
            if (bundle.containsKey("saveAndUpload")) {
                saveAndUpload = bundle.getBoolean("saveAndUpload")
            }
        }

        if (receivedAlbum != null) {
            lifecycleScope.launch {
                // album is assigned inside the coroutine, so it stays unset until the launched
                // block runs.
                album = receivedAlbum
                RequestUpdatedAlbumContinuation(this@AlbumInfoActivity, receivedAlbum)
            }
        } else {
            showToast("Album not found")
            finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(2131689494, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            com.garrilin.R.id.action_save -> saveChanges()
            2131362638 -> {
                // When isUnsupported() is true, a premium prompt replaces the options list.
                // Otherwise a dialog titled with the album name lists three options, handled by
                // AlbumOptionsClickListener.
                if (isUnsupported()) showPremiumPrompt(this) else {
                    val options = arrayOf(
                        getString(2131952376), getString(2131952377), getString(
                            2131951779
                        )
                    )
                    AlertDialog.Builder(this)
                        .setTitle(album.albumName)
                        .setItems(options, AlbumOptionsClickListener(this)).show()
                }
            }
        }
        // false is returned for every item, including the ones handled above.
        return false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("saveAndUpload", saveAndUpload)
    }

    inner class CoverLoadListener : RequestListener<Drawable> {
        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            // Returning false lets Glide still put the drawable into the album art view.
            setLoadingState(true)
            return false
        }

        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            setLoadingState(false)
            // The toast appears only when a picked image fails to load, not when the album's own
            // artwork is missing.
            if (coverUri != null) showToastRes(2131951994)
            return false
        }

    }
}

// The form's views under the names this screen uses: album name, album artist and year inputs, the
// cover, and the buttons that pick, remove and restore it.
private val PlaylistEditBinding.album get() = titleInput
private val PlaylistEditBinding.albumArtist get() = artistInput
private val PlaylistEditBinding.year get() = descriptionInput
private val PlaylistEditBinding.albumArt get() = coverView
private val PlaylistEditBinding.editArtwork get() = clearButton
private val PlaylistEditBinding.deleteArtwork get() = pickCoverButton
private val PlaylistEditBinding.restoreArtwork get() = backButton
