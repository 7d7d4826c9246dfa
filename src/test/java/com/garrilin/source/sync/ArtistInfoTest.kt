/*
 * Checks that an artist sync for a library song stores the matching Discogs artist's id, real
 * name, profile and image in artist_info. A local DiscogsServer serves two artists and one
 * release, the discogs_api_url setting points the app at it, a song by Ann is added, and runSync
 * waits until Ann's row appears before its columns are compared.
 */
package com.garrilin.source.sync

import app.db.AppDatabase
import app.util.SettingsStore
import com.discogs.api.DiscogsServer
import com.garrilin.MainApplication
import music.requests.MediaRequest
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testutil.TestLibrary

/**
 * An artist's info comes from Discogs (here its replacement server, reached through the
 * discogs_api_url setting) through the sync service into artist_info.
 */
@RunWith(RobolectricTestRunner::class)
class ArtistInfoTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    /**
     * Ann Other (id 7) is served next to Ann (id 42) so the expected id 42 shows the exact name
     * wins; of the two image URIs only uri is expected in image_url, not uri150.
     */
    private val discogs = DiscogsServer(
        listOf(
            JSONObject().put("id", 7).put("name", "Ann Other").put("realname", "Annie Other").put("profile", "Not this one"),
            JSONObject().put("id", 42).put("name", "Ann").put("realname", "Ann Example").put("profile", "Sings rock.")
                .put("images", JSONArray().put(JSONObject().put("uri", "http://127.0.0.1/ann.jpg").put("uri150", "http://127.0.0.1/ann150.jpg")))),
        listOf(JSONObject().put("id", 3).put("title", "Hits").put("artists", JSONArray().put(JSONObject().put("name", "Ann")))))

    @After
    fun stop() {
        // Stopping the server and resetting the library after each test keeps one test's
        // singletons and rows out of the next.
        discogs.stop()
        TestLibrary.reset()
    }

    @Test
    fun artistInfoIsFetchedAndStored() {
        discogs.start()
        // The setting is committed before the song and the sync so the sync finds this server's
        // base URL, not the default.
        SettingsStore.preferences!!.edit().putString("discogs_api_url", discogs.baseUrl).commit()
        TestLibrary.song("1", "Song", artist = "Ann")
        val db = AppDatabase.SqlHelpers.instance.readableDatabase
        // Returns null while no artist_info row for Ann exists, which the wait below polls;
        // otherwise the four columns in query order.
        fun info() = db.rawQuery("SELECT resource_id, real_name, profile, image_url FROM artist_info WHERE name = ?", arrayOf("Ann"))
            .use { c -> if (c.moveToFirst()) listOf(c.getString(0), c.getString(1), c.getString(2), c.getString(3)) else null }

        TestLibrary.runSync(app, MediaRequest.Artist("Ann", false, null), "the artist info") { info() != null }
        assertEquals(listOf("42", "Ann Example", "Sings rock.", "http://127.0.0.1/ann.jpg"), info())
    }
}
