/*
 * Checks that LyricsActivity shows the lyrics tag of the song the player has loaded, and that it
 * switches to the no-lyrics text when the player moves on to a song without one. Two songs are
 * given real MP3 files, one with a lyrics tag and one without, and are played through the
 * service's session preparer. play waits until the player has that song and has read its tracks,
 * so the file has been opened before the screen is checked.
 */
package com.garrilin.ui.screens.lyrics

import android.Manifest
import com.garrilin.R
import java.io.File
import org.jaudiotagger.audio.AudioFileIO
import org.jaudiotagger.tag.FieldKey
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import player.MusicPlayer
import testutil.TestLibrary

/** LyricsActivity shows the lyrics tag of the song the player has, and follows the player to the next song. */
@RunWith(RobolectricTestRunner::class)
class LyricsActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun reset() = TestLibrary.reset()

    /** files/[id].wav (where TestLibrary's MediaStore serves it): silent MP3 frames with an ID3 tag that jaudiotagger writes. */
    private fun writeMp3(id: String, lyrics: String?) {
        // One MP3 frame of 417 bytes behind a fixed header, repeated 100 times so that there is
        // audio for jaudiotagger to tag.
        val frame = ByteArray(417).also { it[0] = 0xFF.toByte(); it[1] = 0xFB.toByte(); it[2] = 0x90.toByte(); it[3] = 0x64 }
        // Written with an .mp3 name, which jaudiotagger uses to choose the format, and renamed
        // afterwards to the path that MediaStore serves.
        val mp3 = File(app.cacheDir, "$id.mp3")
        mp3.outputStream().use { out -> repeat(100) { out.write(frame) } }
        val audio = AudioFileIO.read(mp3)
        audio.tagOrCreateAndSetDefault.setField(FieldKey.TITLE, "Song $id")
        // With null lyrics no lyrics field is set at all, so the file has no lyrics tag.
        lyrics?.let { audio.tag.setField(FieldKey.LYRICS, it) }
        audio.commit()
        mp3.renameTo(File(app.filesDir, "$id.wav"))
    }

    private fun play(service: com.garrilin.player.MusicService, id: String) {
        val song = TestLibrary.songs(app).values.single { it.fileId == id }
        // Prepares the song by its library id with playWhenReady false, the same way a media
        // session request would.
        service.SessionPlaybackPreparer().onPrepareFromMediaId(song.id.toString(), false, null)
        TestLibrary.waitFor("the tracks of song $id") {
            // Track groups appear only after the player has read the file, so by then the tags are
            // available.
            MusicPlayer.currentSong == song && MusicPlayer.exoPlayer!!.currentTracks.groups.isNotEmpty()
        }
    }

    @Test
    fun embeddedLyricsShowAndTheNextSongsMissingLyricsToo() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        TestLibrary.registerMediaStoreFiles()
        TestLibrary.song("5", "Sung", track = "1")
        TestLibrary.song("6", "Instrumental", track = "2")
        writeMp3("5", "First line\nSecond line")
        writeMp3("6", null)
        val service = TestLibrary.startMusicService(app)
        play(service.get(), "5")

        val activity = Robolectric.buildActivity(LyricsActivity::class.java).setup().get()
        val lyrics = activity.findViewById<com.garrilin.ui.views.recyclerview.LyricsView>(R.id.lyricsView)!!.lyricsAdapter
        // The title comes from the library's song, not from the file's tag, which holds a
        // different title.
        assertEquals("Sung", activity.title.toString())
        assertEquals(listOf("First line", "Second line"), lyrics.lines)

        play(service.get(), "6")
        // Waits for the lines to change first, so the next assert does not run against the
        // previous song's lyrics.
        TestLibrary.waitFor("the lyrics to change") { lyrics.lines != listOf("First line", "Second line") }
        assertEquals(listOf(app.getString(R.string.txt_no_lyrics)), lyrics.lines)
        service.destroy()
    }
}
