package com.garrilin

import app.config.StoragePaths
import app.db.AppDatabase
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import source.util.SourceUtil

/**
 * The start command (README): Robolectric creates MainApplication from the manifest, as Android
 * does, and this prints what its onCreate set up.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        app.initPlayer()
        val db = AppDatabase.SqlHelpers.instance.readableDatabase
        val tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' ORDER BY name", null)
            .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
        println("database ${db.path} version ${db.version}: $tables")
        println("sources: " + SourceUtil.sources.joinToString { "${it.id} (available: ${it.isAvailable(app)})" })
        println("artwork folder: ${StoragePaths.artworkDir}")
        println("thumbnail folder: ${StoragePaths.customThumbnailsDir}")
        println("player cache: ${app.getInternalCache().cacheSpace} bytes in ${app.cacheDir}")
        println("download cache: ${app.externalCache != null}, download manager: ${app.downloadManager != null}")
        println("pro: ${app.isPro}")
    }
}
