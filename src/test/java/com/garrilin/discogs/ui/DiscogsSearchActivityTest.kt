/*
 * Tests DiscogsSearchActivity against a local Discogs server seeded with one artist, three
 * releases and one cover image. The server is started first, and one release gets its image URL
 * once the server's base URL is known. That URL is stored in preferences before the music service
 * starts, so the activity's searches reach the local server. The tests cover picking a release and
 * reading the result intent, a search whose API URL points under a missing path, and the song tag
 * editor's search button carrying the picked release's fields and cover into the audio file's tag.
 */
package com.garrilin.discogs.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.menu.dispatch.getParcelableExtraCompat
import app.util.SettingsStore
import com.discogs.api.DiscogsServer
import com.garrilin.MainApplication
import com.garrilin.R
import com.garrilin.ui.screens.album.AlbumInfoActivity
import com.garrilin.ui.screens.songs.SongInfoActivity
import discogs.model.DiscogsResult
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO
import org.jaudiotagger.audio.AudioFileIO
import org.jaudiotagger.tag.FieldKey
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testutil.DiscogsPick
import testutil.TestLibrary

/** Release search against the Discogs replacement server; the picked release goes back to the caller. */
@RunWith(RobolectricTestRunner::class)
class DiscogsSearchActivityTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    /**
     * The release with id 5 is kept in a field so start() can add its images array, which needs
     * the base URL that exists only after the server starts.
     */
    private val single = JSONObject().put("id", 5).put("title", "Alpha song").put("year", 1999)
        .put("genres", JSONArray().put("Pop")).put("artists", JSONArray().put(JSONObject().put("name", "Bo")))
    /**
     * The image map is keyed by file name. "5.png" is the name that the URI set in start() asks
     * for under /images/.
     */
    private val discogs = DiscogsServer(
        listOf(JSONObject().put("id", 42).put("name", "Ann")),
        listOf(
            JSONObject().put("id", 3).put("title", "Hits").put("year", 2001).put("genres", JSONArray().put("Rock"))
                .put("artists", JSONArray().put(JSONObject().put("id", 42).put("name", "Ann"))),
            JSONObject().put("id", 4).put("title", "Other").put("artists", JSONArray().put(JSONObject().put("name", "Bo"))),
            single),
        mapOf("5.png" to COVER))

    @Before
    fun start() {
        discogs.start()
        // put modifies the same JSONObject that was handed to the server's release list above.
        single.put("images", JSONArray().put(JSONObject().put("uri", "${discogs.baseUrl}/images/5.png")))
        // commit() writes synchronously, so the URL is in place before the service and any
        // activity read it.
        SettingsStore.preferences!!.edit().putString("discogs_api_url", discogs.baseUrl).commit()
        TestLibrary.startMusicService(app)
    }

    @After
    fun stop() {
        discogs.stop()
        TestLibrary.reset()
    }

    @Test
    fun releaseSearchedAndPickedGoesBackToTheCaller() {
        // as the album info screen asks for it
        val intent = Intent(app, DiscogsSearchActivity::class.java)
            .putExtra("EXTRA_QUERY", "Hits Ann").putExtra("EXTRA_RESULT_TYPE", "release")
        val activity = DiscogsPick.firstRelease(intent, AlbumInfoActivity::class.java)

        // the server lists "Ann - Hits" only for this query
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)!!
        assertEquals(1, list.adapter!!.itemCount)
        // The row title joins the release's artist and title with " - ".
        assertEquals("Ann - Hits", list.getChildAt(0).findViewById<TextView>(R.id.title)!!.text.toString())
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val picked = shadowOf(activity).resultIntent.getParcelableExtraCompat("RESULT_DISCOGS_TAG", DiscogsResult::class.java)!!
        // The year goes into the server as the number 2001 and comes back in the result as the
        // string "2001". The genre is the release's first genre entry.
        assertEquals(listOf("Ann", "Hits", "2001", "Rock"), listOf(picked.artist, picked.title, picked.year, picked.genre))
    }

    @Test
    fun aFailedSearchTakesTheProgressBarAway() {
        // the server answers 404 to every search
        SettingsStore.preferences!!.edit().putString("discogs_api_url", "${discogs.baseUrl}/gone").commit()
        val activity = Robolectric.buildActivity(DiscogsSearchActivity::class.java, Intent(app, DiscogsSearchActivity::class.java)
            .putExtra("EXTRA_QUERY", "Hits Ann").putExtra("EXTRA_RESULT_TYPE", "release")).setup().get()
        // The test waits for the progress bar to go away rather than for a result, because a
        // failed search may never fill the list.
        TestLibrary.waitFor("the search to end") { activity.findViewById<View>(R.id.progressBar)!!.visibility == View.GONE }
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.recyclerView)!!.adapter!!.itemCount)
    }

    @Test
    fun theTagEditorsDiscogsButtonFillsTheSongsTagsFromThePickedRelease() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        TestLibrary.registerMediaStoreFiles()
        TestLibrary.song("12", "Alpha song", album = "Alpha", artist = "Bo", genre = "Rock")
        val file = File(app.filesDir, "12.wav")
        // A one-second WAV is written as 12.wav, the file whose tag the save step rewrites and the
        // test reads back at the end.
        TestLibrary.writeWav(file, seconds = 1)
        SongInfoActivity.start(app, TestLibrary.songs(app).getValue("Alpha song"))
        val activity = Robolectric.buildActivity(SongInfoActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val form = activity.viewBinding
        // The comment field becomes enabled once the song's tags have loaded, so the menu click
        // below runs on a filled form.
        TestLibrary.waitFor("the tags to show") { form.commentInput.isEnabled }

        shadowOf(activity).clickMenuItem(R.id.action_search_discogs)
        val search = shadowOf(activity).nextStartedActivityForResult
        // The query is the song's title followed by its artist, "Alpha song" and "Bo".
        assertEquals("Alpha song Bo", search.intent.getStringExtra("EXTRA_QUERY"))
        val picked = DiscogsPick.firstRelease(search.intent, SongInfoActivity::class.java)
        // The search activity's result intent is fed back to the editor as the answer to its
        // request, as the system would do on return.
        shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK, shadowOf(picked).resultIntent)
        // album, album artist, year, genre and cover of the release "Bo - Alpha song"
        assertEquals(listOf("Alpha song", "Bo", "1999", "Pop"),
            listOf(form.titleInput, form.artistInput, form.urlInput, form.lyricsInput).map { it.text.toString() })
        // The artwork is kept as the server's image URL until the song is saved.
        assertEquals("${discogs.baseUrl}/images/5.png", activity.artworkUri.toString())

        form.saveButton.performClick()
        // Saving finishes the activity, so isFinishing marks the moment the tag write can be
        // checked.
        TestLibrary.waitFor("the editor to close") { activity.isFinishing }
        val tag = AudioFileIO.read(file).tag
        assertEquals(listOf("Alpha song", "Bo", "1999", "Pop"),
            listOf(FieldKey.ALBUM, FieldKey.ALBUM_ARTIST, FieldKey.YEAR, FieldKey.GENRE).map { tag.getFirst(it) })
        // The embedded cover must match the PNG the server served, byte for byte.
        assertArrayEquals(COVER, tag.firstArtwork.binaryData)
    }

    companion object {
        /** A 4x4 PNG, as Discogs serves release images. */
        val COVER: ByteArray = ByteArrayOutputStream().also {
            // A 4x4 RGB image is encoded to PNG once. The same bytes seed the server and are
            // compared against the saved tag.
            ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it)
        }.toByteArray()
    }
}
