/*
 * Shows the lyrics of the song that MusicPlayer is playing, over a blurred copy of its artwork.
 * refreshContent merges the metadata of every format in the player's current tracks and takes the
 * first usable ID3 lyrics frame or Vorbis LYRICS comment, split into lines for the lyrics adapter.
 * The activity registers itself as a player listener in onCreate and unregisters in onDestroy, and
 * reruns refreshContent when the tracks change or playback jumps position. As the Glide listener
 * for the background, it resets the bar colour when loading fails and starts a Palette pass when
 * the image arrives.
 */
package com.garrilin.ui.screens.lyrics

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.core.graphics.drawable.toBitmap
import androidx.palette.graphics.Palette
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.ObjectKey
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.metadata.flac.VorbisComment
import com.google.android.exoplayer2.metadata.id3.BinaryFrame
import com.google.android.exoplayer2.metadata.id3.Id3Frame
import java.nio.charset.Charset
import com.garrilin.R
import app.ui.songs.BaseActivity
import app.ui.nowplaying.NowPlayingFragmentSwitcher.showNowPlayingFragment
import app.util.DialogActions
import app.util.Logger2
import app.menu.dispatch.resolveColorAttr
import app.menu.dispatch.showToastRes
import app.databinding.LyricsBinding
import glide.BlurTransformation
import com.bumptech.glide.Glide
import palette.PaletteListener
import player.MusicPlayer

/**
 * Player.Listener drives the lyrics refreshes and RequestListener gets the result of the
 * background image load.
 */
class LyricsActivity : BaseActivity(),
    Player.Listener,
    RequestListener<Drawable> {
    /**
     * Set at the start of onCreate, before the activity becomes a player listener, so callbacks
     * that reach refreshContent always find it initialised.
     */
    private lateinit var viewBinding: LyricsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = LyricsBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        setSupportActionBar(viewBinding.toolbar)
        // Starts the status bar and toolbar on the surface colour; only the failure callback below
        // sets it back to that colour.
        applyBarColor(resolveColorAttr(R.attr.colorSurface))
        viewBinding.toolbar.let {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        createNowPlayingHolder(viewBinding.container)
        // Registered only after the binding exists, because the listener callbacks call
        // refreshContent, which writes to the binding's views.
        MusicPlayer.addListener(this)
        refreshContent()
    }

    fun applyBarColor(color: Int) {
        window?.statusBarColor = color
        viewBinding.toolbar.setBackgroundColor(color)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_lyrics, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the addListener in onCreate so the player stops calling back into a destroyed
        // activity.
        MusicPlayer.removeListener(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }

            R.id.action_search -> {
                DialogActions.openSearch(this@LyricsActivity)
            }

            R.id.action_search_internet -> {
                val song = MusicPlayer.currentSong
                if (song != null) {
                    val album = song.albumName
                    val artist = song.artistName
                    // Artist wins over album: with title "Song" and artist "Band" the query is
                    // "Song Band Lyrics"; if both are blank it is "Song Lyrics".
                    val extra = if (artist.isNotBlank()) {
                        " $artist"
                    } else if (album.isNotBlank()) {
                        " $album"
                    } else {
                        ""
                    }
                    val query = "${song.displayTitle}$extra Lyrics"
                    try {
                        // The web search activity reads its text from the "query" extra; the catch
                        // shows a toast when starting it throws, for example when no app handles
                        // the intent.
                        val webSearch = Intent(Intent.ACTION_WEB_SEARCH)
                        webSearch.putExtra("query", query)
                        webSearch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        webSearch.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                        startActivitySafely(this@LyricsActivity, webSearch)
                    } catch (e: Exception) {
                        showToastRes(R.string.err_failed_search_song_name)
                    }
                }
            }
        }
        return false
    }

    override fun getNowPlayingView(): View {
        return viewBinding.container
    }

    override fun onMediaBrowserConnected() {
        super.onMediaBrowserConnected()
        // Waits for the media browser connection before showing the now-playing fragment in the
        // container.
        showNowPlayingFragment(this, false)
    }

    // Reads the text entries of a synchronised lyrics frame, one per line. Each entry is a
    // terminated string followed by a four-byte timestamp, after the content descriptor.
    private fun decodeSyncedLyrics(bytes: ByteArray, encoding: Charset): String {
        // UTF-16 text ends on two zero bytes, so the scan steps two bytes at a time; one-byte
        // encodings end on a single zero.
        val width = if (encoding == Charsets.UTF_16 || encoding == Charsets.UTF_16BE) 2 else 1
        val lines = ArrayList<String>()
        // Offset 6 passes the encoding byte, the three-byte language code, the timestamp format
        // byte and the content type byte.
        var pos = 6
        var first = true
        while (pos < bytes.size) {
            var end = pos
            // Without a terminator the scan stops at the end of the array and the rest becomes the
            // last entry; with width 2 and an odd remainder the trailing byte is dropped.
            while (end + width <= bytes.size &&
                !(bytes[end] == 0.toByte() && (width == 1 || bytes[end + 1] == 0.toByte()))
            ) end += width
            val text = String(bytes.copyOfRange(pos, end), encoding)
            pos = end + width
            // The first string is the content descriptor and is discarded. For example, Latin-1
            // bytes with a zero at 6 and then "Hi", a zero and four timestamp bytes give pos 7,
            // then text "Hi" with pos 10 + 4 = 14.
            if (first) first = false else { lines.add(text); pos += 4 }
        }
        return lines.joinToString("\n")
    }

    @Suppress("ControlFlowWithEmptyBody")
    private fun refreshContent() {
        val song = MusicPlayer.currentSong
        title = song?.displayTitle ?: getString(R.string.error_no_title)
        // Get lyrics
        val tracksInfo = MusicPlayer.exoPlayer?.currentTracks
        var metadata: Metadata? = null
        if (tracksInfo == null) {
            Logger2.debug("MusicPlayer", "currentTracksInfo is null")
        } else {
            for (tIndex in 0 until tracksInfo.groups.size) {
                val trackInfo = tracksInfo.groups[tIndex]
                val trackGroup = trackInfo?.mediaTrackGroup
                if (trackGroup == null) {
                    Logger2.debug("MusicPlayer", "trackGroup is null at $tIndex")
                } else {
                    for (fIndex in 0 until trackGroup.length) {
                        val format = trackGroup.getFormat(fIndex)
                        // Metadata attached to this format of the track group
                        val metadata2 = format.metadata
                        if (metadata2 == null) {
                            Logger2.debug("MusicPlayer", "metadata is null at $fIndex")
                            continue
                        }
                        // The first non-null metadata is used as is and later ones are appended,
                        // so a single Metadata holds the entries of every format in every group.
                        metadata = metadata?.copyWithAppendedEntriesFrom(metadata2)
                            ?: metadata2
                    }
                }
            }
        }
        // Null metadata gives null lyrics and an empty list; metadata with no usable frame gives
        // the "no lyrics" string instead.
        val lyrics = metadata?.let {
            var lyrics: String? = null
            for (i in 0 until it.length()) {
                val frame = it[i]
                if (frame is Id3Frame) {
                    if (frame is BinaryFrame) {
                        // Only the lyrics frame ids go on to decoding; the empty branch lets them
                        // reach the code below.
                        when (frame.id) {
                            "ULT", "USLT", "SLT", "SYLT" -> {
                            }
                            else -> continue
                        }
                        val bytes = frame.data
                        if (bytes != null) {
                            try {
                                if (bytes.isNotEmpty()) {
                                    // This is the ID3v2 text encoding byte; any other value is
                                    // read as ISO-8859-1.
                                    val encoding = when (bytes[0]) {
                                        0x00.toByte() -> Charsets.ISO_8859_1
                                        0x01.toByte() -> Charsets.UTF_16
                                        0x02.toByte() -> Charsets.UTF_16BE
                                        0x03.toByte() -> Charsets.UTF_8
                                        else -> Charsets.ISO_8859_1
                                    }
                                    Logger2.debug(
                                        "LyricsFragment",
                                        "Lyrics Encoding: $encoding"
                                    )
                                    // Skips the encoding byte and the three-byte language code. An
                                    // unsynchronised frame shorter than 4 bytes makes copyOfRange
                                    // throw; the catch below logs it and the scan moves on to the
                                    // next frame. The content descriptor up to its terminator comes
                                    // next. Synchronised frames also carry timestamp-format and
                                    // content-type bytes and a timestamp after each text entry.
                                    val lyricsText = if (frame.id == "SLT" || frame.id == "SYLT") {
                                        decodeSyncedLyrics(bytes, encoding)
                                    } else String(
                                        bytes.copyOfRange(4, bytes.size),
                                        encoding
                                    ).substringAfter('\u0000')
                                    // Blank text does not end the loop, so a later frame can still
                                    // provide the lyrics.
                                    if (lyricsText.isNotBlank()) {
                                        lyrics = lyricsText
                                        break
                                    }
                                }
                            } catch (e: Exception) {
                                Logger2.error(
                                    "LyricsFragment",
                                    e.message ?: "Error"
                                )
                            }
                        }
                    }
                } else if (frame is VorbisComment) {
                    // The key must match "LYRICS" exactly, including case; the first match ends
                    // the scan.
                    if (frame.key == "LYRICS") {
                        lyrics = frame.value
                        break
                    }
                }
            }
            lyrics ?: getString(R.string.txt_no_lyrics)
        }

        val utils = lyrics?.split("\n")
        if (utils != null) {
            // Show the lyrics lines
            viewBinding.lyricsView.lyricsAdapter.lines = utils
            viewBinding.lyricsView.lyricsAdapter.notifyDataSetChanged()
        } else {
            viewBinding.lyricsView.lyricsAdapter.lines = emptyList()
            viewBinding.lyricsView.lyricsAdapter.notifyDataSetChanged()
        }
        // The signature ties the cached blurred image to the song's modified date, so the image is
        // loaded again after the song changes; with no song there is no signature.
        val request = Glide.with(this@LyricsActivity).load(song?.getThumbnailUri()).transform(BlurTransformation(15, 3), CenterCrop()).run {
            song?.let {
                signature(ObjectKey(it.modifiedDate))
            } ?: this
        }.listener(this@LyricsActivity)
        request.into(viewBinding.backgroundImage)
    }

    override fun onEvents(
        player: Player,
        events: Player.Events
    ) {

    }

    override fun onTimelineChanged(
        timeline: Timeline,
        reason: Int,
    ) {

    }

    override fun onMediaItemTransition(
        mediaItem: MediaItem?,
        reason: Int,
    ) {

    }

    /**
     * A new set of tracks can carry different metadata, so the lyrics and background are read
     * again.
     */
    override fun onTracksChanged(tracks: Tracks) {
        refreshContent()
    }

    override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {
    }

    override fun onIsLoadingChanged(isLoading: Boolean) {

    }

    override fun onPlaybackStateChanged(playbackState: Int) {

    }

    override fun onPlayWhenReadyChanged(
        playWhenReady: Boolean,
        reason: Int,
    ) {

    }

    override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {

    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
    }

    override fun onRepeatModeChanged(repeatMode: Int) {

    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {

    }

    override fun onPlayerError(error: PlaybackException) {

    }

    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int,
    ) {
        // Every discontinuity, including a seek within the same song, repeats the full metadata
        // scan and image request.
        refreshContent()
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {

    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean,
    ): Boolean {
        // Goes back to the surface colour so a bar colour from the previous song's artwork does
        // not stay on; returning false leaves Glide's default failure handling in place.
        applyBarColor(resolveColorAttr(R.attr.colorSurface))
        return false
    }

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>,
        dataSource: DataSource,
        isFirstResource: Boolean,
    ): Boolean {
        // The drawable is turned into a bitmap for Palette, whose asynchronous result goes to a
        // PaletteListener built with this activity.
        val bitmap = resource.toBitmap()
        bitmap.let {
            Palette.from(it).generate(PaletteListener(this))
        }
        // Returning false lets Glide put the drawable into the background ImageView itself.
        return false
    }

    companion object {
        const val DEFAULT_VALUE = 0

        @JvmStatic
        fun startActivitySafely(context: Context, intent: Intent?) {
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }
}
