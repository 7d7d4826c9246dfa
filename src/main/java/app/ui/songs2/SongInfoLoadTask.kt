/*
 * Fills a SongInfoActivity with the tag and file details of one song, looked up by its file id and
 * source id, and wires up the screen's inputs and buttons. Each editable input receives its stored
 * value, then the activity's shared text watcher, and is then enabled. The read-only fields show
 * the file name, size, duration and the two dates. If no record is found, the activity shows a
 * toast and closes.
 */
package app.ui.songs2

import app.menu.dispatch.convertDateFormat
import app.menu.dispatch.showToast
import app.model.Song
import app.repository.SongRepository
import app.util.AppUtil
import app.util.FileUtil
import app.util.GenreNames
import com.garrilin.ui.screens.songs.SongInfoActivity
import com.garrilin.ui.screens.songs.ClearLyricsClickListener
import com.garrilin.ui.screens.songs.ClearTitleClickListener
import com.garrilin.ui.screens.songs.ClearTrackClickListener
import com.garrilin.ui.screens.songs.SaveClickListener

/**
 * Must run in a coroutine because the repository lookup suspends; the song is stored on the
 * activity before the lookup, so it is set even when no record is found.
 */
internal suspend fun loadSongInfo(activity: SongInfoActivity,song: Song) {
    activity.song = song
    val songFile1 = SongRepository.findInFileAndSource(song.fileId,song.sourceId)
    if (songFile1 != null) {
        activity.songFile = songFile1
        activity.title =songFile1.displayTitle
        val songFile = activity.songFile
        val watcher = activity.textWatcher
        // songFile was assigned just above; the check gives a non-null local to read from for the
        // rest of the block.
        checkNotNull(songFile)
        val displayTitle = songFile.displayTitle
        val artistName = songFile.artist
        val binding = activity.viewBinding
        binding.sizeLabel.setText(displayTitle)
        binding.durationLabel.setText(artistName)
        binding.commentInput.setText(songFile.title)
        // The watcher is attached after setText, so filling in the stored value does not itself
        // notify it; the same order repeats for each editable input.
        binding.commentInput.addTextChangedListener(watcher)
        binding.commentInput.setEnabled(true)
        binding.albumInput.setText(artistName)
        binding.albumInput.addTextChangedListener(watcher)
        binding.albumInput.setEnabled(true)
        binding.titleInput.setText(songFile.album)
        binding.titleInput.addTextChangedListener(watcher)
        binding.titleInput.setEnabled(true)
        binding.artistInput.setText(songFile.albumArtist)
        binding.artistInput.addTextChangedListener(watcher)
        binding.artistInput.setEnabled(true)
        val genreName = GenreNames.getGenreName(songFile.genre)
        // A genre code that getGenreName cannot name shows as an empty field.
        binding.lyricsInput.setText(genreName ?: "")
        binding.lyricsInput.addTextChangedListener(watcher)
        binding.lyricsInput.setEnabled(true)
        binding.urlInput.setText(songFile.year)
        binding.urlInput.addTextChangedListener(watcher)
        binding.urlInput.setEnabled(true)
        // A missing or non-numeric track number becomes -1 and ends up as an empty field.
        var songNumber = songFile.trackNumber.toIntOrNull() ?: -1
        // keep only the last three digits of the track number
        if (songNumber >= 1000) {
            // For example, 2005 becomes 5, while 999 is kept as is.
            songNumber %= 1000
        }
        // Any negative value, including the -1 used for unparsable input, leaves the field empty.
        binding.pathInput.setText(if (songNumber >= 0) "$songNumber" else "")
        binding.pathInput.addTextChangedListener(watcher)
        binding.pathInput.setEnabled(true)
        binding.discInput.setText(songFile.fileName)
        // Size and duration strings that do not parse as numbers are formatted as zero.
        binding.composerInput.setText(FileUtil.formatSize(songFile.fileSize.toLongOrNull() ?: 0L) ?: "")
        binding.trackInput.setText(AppUtil.formatDuration(songFile.duration.toLongOrNull() ?: 0L))
        // Both dates use the same pattern and fall back to N/A when convertDateFormat returns
        // null.
        binding.genreInput.setText(
            convertDateFormat(
                songFile.createdDate,
                "MMM dd, yyyy hh:mm a"
            ) ?: "N/A"
        )
        binding.yearInput.setText(
            convertDateFormat(
                songFile.lastModifiedDate,
                "MMM dd, yyyy hh:mm a"
            ) ?: "N/A"
        )
        // The loaded callback runs before the clear and save listeners are set.
        activity.onSongInfoLoaded()
        binding.clearTrackButton.setOnClickListener(ClearTrackClickListener(activity))
        binding.clearTitleButton.setOnClickListener(ClearTitleClickListener(activity))
        binding.clearLyricsButton.setOnClickListener(ClearLyricsClickListener(activity))
        binding.saveButton.setOnClickListener(SaveClickListener(activity))
    } else {
        // No matching record: no fields are bound and the screen closes.
        activity.showToast("Song not found")
        activity.finish()
    }
}
