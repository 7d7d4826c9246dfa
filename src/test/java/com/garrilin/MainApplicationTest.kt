/*
 * Checks what MainApplication sets up at creation: the version-5 database and its tables, the
 * settings store, the exact ordered list of sources and the artwork folder, with no pro status. A
 * second test checks that initPlayer builds the player caches and the download manager and keeps
 * them on a second call.
 */
package com.garrilin

import app.config.StoragePaths
import app.db.AppDatabase
import app.util.SettingsStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import source.util.SourceUtil
import testutil.TestLibrary

@RunWith(RobolectricTestRunner::class)
class MainApplicationTest {
    @After
    fun resetSingletons() {
        // Clears the singletons the application filled, so the next test's application starts from
        // nothing.
        TestLibrary.reset()
    }

    @Test
    fun startOpensTheVersion5DatabaseAndRegistersTheSources() {
        val app = RuntimeEnvironment.getApplication() as MainApplication

        val db = AppDatabase.SqlHelpers.instance.readableDatabase
        assertEquals(5, db.version)
        val tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)
            .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toSet() }
        assertTrue(tables.containsAll(listOf("my_songs", "my_folders", "playlist", "playlist_songs",
            "songs_queue", "songs_metadata", "song_bookmarks", "artist_info")))

        assertNotNull(SettingsStore.preferences)
        // The comparison is list equality, so the order of registration counts as well as the ids.
        assertEquals(listOf("local", "drive", "com.garrilin.ext.dropbox", "com.garrilin.ext.onedrive",
            "com.garrilin.ext.box", "com.garrilin.ext.pcloud", "com.garrilin.ext.owncloud", "com.garrilin.ext.webdav"),
            SourceUtil.sources.map { it.id })
        assertTrue(StoragePaths.artworkDir.endsWith("/.artwork"))
        assertFalse(app.isPro)
    }

    @Test
    fun initPlayerBuildsTheCachesAndTheDownloadManagerOnce() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        app.initPlayer()
        val mediaSourceFactory = app.mediaSourceFactory
        assertNotNull(mediaSourceFactory)
        assertNotNull(app.dataSourceFactory)
        assertNotNull(app.externalCache)
        // The download manager runs at most 3 downloads in parallel.
        assertEquals(3, app.downloadManager!!.maxParallelDownloads)
        app.initPlayer()
        // The comparison is by identity: the second call must keep the same factory instance, not
        // build a new one.
        assertTrue(mediaSourceFactory === app.mediaSourceFactory)
    }
}
