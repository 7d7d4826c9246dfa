/*
 * Tests the album info editor: the fill from a local Discogs server, the save into each track's
 * tags and the library, the handling of a file that cannot be written, and the pro gate on the
 * album options. Before each test, one song and its one-second WAV file are put in place, the fake
 * Discogs server is started, and the app's Discogs URL in settings is pointed at that server. open
 * builds the editor from an album that getAlbums has loaded and waits until the editor holds that
 * album's tracks. save picks the save menu item and waits for the screen to finish, which happens
 * only when the write succeeds.
 */
package com.garrilin.ui.screens.album

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.repository.getAlbums
import app.util.SettingsStore
import com.discogs.api.DiscogsServer
import com.garrilin.MainApplication
import com.garrilin.R
import com.garrilin.discogs.ui.DiscogsSearchActivityTest.Companion.COVER
import java.io.File
import kotlinx.coroutines.runBlocking
import org.jaudiotagger.audio.AudioFileIO
import org.jaudiotagger.tag.FieldKey
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testutil.DiscogsPick
import testutil.TestLibrary

/** The album info editor: its Discogs fill, the save into the album's files, the cover's removal. */
@RunWith(RobolectricTestRunner::class)
class AlbumInfoActivityTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    /**
     * The release that the fake server returns for a search; its images entry is added in
     * fillLibrary, once the server's base URL is known.
     */
    private val release = JSONObject().put("id", 3).put("title", "Alpha (Remastered)").put("year", 2001)
        .put("artists", JSONArray().put(JSONObject().put("id", 42).put("name", "Ann")))
    /**
     * Serves the release and the cover bytes COVER under the name 3.png.
     */
    private val discogs = DiscogsServer(emptyList(), listOf(release), mapOf("3.png" to COVER))
    private val file by lazy { File(app.filesDir, "12.wav") }

    @Before
    fun fillLibrary() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        TestLibrary.startMusicService(app)
        TestLibrary.registerMediaStoreFiles()
        TestLibrary.song("12", "Alpha song", album = "Alpha", artist = "Ann")
        TestLibrary.writeWav(file, seconds = 1)
        discogs.start()
        release.put("images", JSONArray().put(JSONObject().put("uri", "${discogs.baseUrl}/images/3.png")))
        // commit rather than apply, so the URL is stored before the editor reads it.
        SettingsStore.preferences!!.edit().putString("discogs_api_url", discogs.baseUrl).commit()
    }

    @After
    fun stop() {
        discogs.stop()
        TestLibrary.reset()
    }

    /** Opens the editor as the album menu's "info" does, once it holds the album's tracks. */
    private fun open(name: String): AlbumInfoActivity {
        // The album is looked up by name from the library, so after a save it has to be opened
        // under its new name; first throws if no album has that name.
        val album = runBlocking { getAlbums(app, null) }.first { it.albumName == name }
        val intent = Intent(app, AlbumInfoActivity::class.java).putExtra("EXTRA_ALBUM", album)
        val activity = Robolectric.buildActivity(AlbumInfoActivity::class.java, intent).setup().get()
        // The editor loads the album's tracks in the background, and saving before they have
        // loaded would have no files to write.
        TestLibrary.waitFor("the album's tracks") { activity.pendingTracks.isNotEmpty() }
        return activity
    }

    private fun save(activity: AlbumInfoActivity) {
        shadowOf(activity).clickMenuItem(R.id.action_save)
        TestLibrary.waitFor("the save") { activity.isFinishing }
    }

    @Test
    fun discogsFillsTheAlbumTheSaveWritesItsTracksAndTheCoverCanBeDeleted() {
        val activity = open("Alpha")
        val form = activity.viewBinding
        // Both the inputs and the labels start from the album as the library has it.
        assertEquals(listOf("Alpha", "Ann"), listOf(form.titleInput, form.artistInput).map { it.text.toString() })
        assertEquals(listOf("Alpha", "Ann"), listOf(form.titleLabel, form.artistLabel).map { it.text.toString() })

        // the Discogs button
        form.saveButton.performClick()
        val search = shadowOf(activity).nextStartedActivityForResult
        // The search query is the album title and the artist joined by a space.
        assertEquals("Alpha Ann", search.intent.getStringExtra("EXTRA_QUERY"))
        // Stands in for the user picking the first release; its result intent is fed back as the
        // search screen's result.
        val picked = DiscogsPick.firstRelease(search.intent, AlbumInfoActivity::class.java)
        shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK, shadowOf(picked).resultIntent)
        // The fill takes the release's title, the artist's name and the year, with the year shown
        // in descriptionInput.
        assertEquals(listOf("Alpha (Remastered)", "Ann", "2001"),
            listOf(form.titleInput, form.artistInput, form.descriptionInput).map { it.text.toString() })
        // The cover points at the image on the server, so the save has to fetch it before it can
        // embed it.
        assertEquals("${discogs.baseUrl}/images/3.png", activity.coverUri.toString())

        save(activity)
        val tag = AudioFileIO.read(file).tag
        // The save writes the album, the album artist, the year and the fetched cover bytes into
        // the track's file.
        assertEquals(listOf("Alpha (Remastered)", "Ann", "2001"), listOf(FieldKey.ALBUM, FieldKey.ALBUM_ARTIST, FieldKey.YEAR).map { tag.getFirst(it) })
        assertArrayEquals(COVER, tag.firstArtwork.binaryData)
        val song = TestLibrary.songs(app).getValue("Alpha song")
        assertEquals(listOf("Alpha (Remastered)", "Ann", "2001"), listOf(song.albumName, song.albumArtistName, song.year))

        // the delete-cover button, then save
        val again = open("Alpha (Remastered)")
        // On a reopened editor this button removes the cover, and the save then leaves the file
        // with no artwork.
        again.viewBinding.pickCoverButton.performClick()
        save(again)
        assertNull(AudioFileIO.read(file).tag.firstArtwork)
    }

    @Test
    fun aTrackThatCannotBeWrittenKeepsTheScreenOpenAndTheLibraryAsItWas() {
        val activity = open("Alpha")
        // Deleting the file after the tracks have loaded makes the write fail.
        file.delete()
        activity.viewBinding.titleInput.setText("Beta")
        shadowOf(activity).clickMenuItem(R.id.action_save)
        // A failed save shows the failure toast, keeps the screen open and leaves the library's
        // album as it was.
        TestLibrary.waitFor("the failure") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.failed_toast) }
        assertFalse(activity.isFinishing)
        assertEquals("Alpha", TestLibrary.songs(app).getValue("Alpha song").albumName)
    }

    /** The album options are pro: the premium prompt for an unpaid user, the options once pro is bought. */
    @Test
    fun theAlbumOptionsAskAnUnpaidUserToUpgrade() {
        val activity = open("Alpha")
        shadowOf(activity).clickMenuItem(R.id.action_album_options)
        assertEquals(app.getString(R.string.premium_feature_message),
            ShadowDialog.getLatestDialog()!!.findViewById<TextView>(android.R.id.message)!!.text.toString())
        TestLibrary.buyPro(app)
        shadowOf(activity).clickMenuItem(R.id.action_album_options)
        // Once pro is bought, the same menu item opens a list dialog with three options instead of
        // the prompt.
        assertEquals(3, (ShadowDialog.getLatestDialog() as AlertDialog).listView.adapter.count)
    }
}
