/*
 * Starts the app under Robolectric on a 411 by 891 dp, xxhdpi screen with native graphics, and
 * prints the database tables, the sources with their availability and the artwork folders. It then
 * creates MusicService and registers its binder for binds to that component, so MainActivity's
 * media browser can connect. After launching MainActivity and letting two seconds of looper time
 * pass, it renders the window to a PNG. It asserts nothing: its output is the printed lines and
 * the image.
 */
package com.garrilin

import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import app.config.StoragePaths
import app.db.AppDatabase
import androidx.media.MediaBrowserServiceCompat
import com.garrilin.player.MusicService
import com.garrilin.ui.screens.main.MainActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import source.util.SourceUtil

/**
 * The start command (README): Robolectric creates MainApplication from the manifest, as Android
 * does, prints what its onCreate set up, launches the launcher activity and writes a picture of
 * its window to target/main-activity.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        val db = AppDatabase.SqlHelpers.instance.readableDatabase
        val tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' ORDER BY name", null)
            .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
        println("database ${db.path} version ${db.version}: $tables")
        println("sources: " + SourceUtil.sources.joinToString { "${it.id} (available: ${it.isAvailable(app)})" })
        println("artwork folder: ${StoragePaths.artworkDir}")
        println("thumbnail folder: ${StoragePaths.customThumbnailsDir}")

        // Android binds the activity's MediaBrowser to MusicService; Robolectric is told which
        // binder that connection hands back.
        val service = Robolectric.buildService(MusicService::class.java).create().get()
        val bindIntent = Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)
        // The binder comes from onBind with the browser-service action, the one a media browser
        // binds with.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, MusicService::class.java), service.onBind(bindIntent))

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Two seconds of fake time let posted work and start-up animations finish before drawing.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        val window: View = activity.window.decorView
        // The sizes are floored at 1 because createBitmap rejects a width or height of 0.
        val bitmap = Bitmap.createBitmap(window.width.coerceAtLeast(1), window.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        window.draw(Canvas(bitmap))
        val file = File(System.getProperty("user.dir"), "target/main-activity.png")
        // Creates the target folder if a clean checkout lacks it.
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("${activity.javaClass.simpleName} is ${if (activity.isFinishing) "finishing" else "running"}; window written to $file")
    }
}
