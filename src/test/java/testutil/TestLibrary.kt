package testutil

import android.app.Application
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import androidx.media.MediaBrowserServiceCompat
import app.db.AppDatabase
import app.model.AudioTag
import app.model.Song
import app.util.AppUtil
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import player.MusicPlayer
import player.source.AppSongDataSource
import app.repository.SongRepository
import app.source.dropbox.WebDavSource
import com.sun.net.httpserver.HttpServer
import app.util.SettingsStore
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.garrilin.MainApplication
import com.garrilin.billing.InAppBillingActivity
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import com.garrilin.player.MusicService
import com.garrilin.source.sync.FileSyncService
import java.io.File
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import kotlinx.coroutines.runBlocking
import music.requests.Comparable
import music.requests.DriveItem
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowNetworkCapabilities

/** What the test classes share: a library filled as the sync fills it, audio files, the service, the clock. */
object TestLibrary {
    /** Puts a song in the database as a source's sync does (AppDatabase.applyItem). */
    fun song(fileId: String, title: String, album: String = "Album", artist: String = "Ann", genre: String = "Rock",
             track: String = "1", parent: String = "root", source: String = "local", duration: String = "5000") {
        val db = AppDatabase.SqlHelpers.instance
        val tag = AudioTag(title, artist, album, artist, track, duration, "2020", genre, null)
        AppDatabase.applyItem(db, db.writableDatabase,
            DriveItem.FileItem(fileId, "/$fileId.wav", "$fileId.wav", null, null, parent, 10, true, 0, 0, false, tag, false), source)
    }

    fun folder(id: String, name: String, parent: String = "root", source: String = "local") {
        val db = AppDatabase.SqlHelpers.instance
        AppDatabase.applyItem(db, db.writableDatabase,
            DriveItem.FolderItem(id, "/$name", name, null, null, parent, true, false), source)
    }

    /** The library's songs by title, as the screens read them. */
    fun songs(app: Application): Map<String, Song> =
        runBlocking { SongRepository.getTracks(app, null, null, null, null) }.associateBy { it.title }

    /** 16-bit mono PCM at 8 kHz: a 440 Hz tone. */
    fun writeWav(file: File, seconds: Int) {
        val rate = 8000
        val data = rate * seconds * 2
        val wav = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN)
        wav.put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray())
        wav.putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
        wav.put("data".toByteArray()).putInt(data)
        for (i in 0 until rate * seconds) wav.putShort((8000 * Math.sin(2 * Math.PI * 440 * i / rate)).toInt().toShort())
        file.writeBytes(wav.array())
    }

    /**
     * One second of silent MPEG-1 Layer III (128 kbit/s, 44.1 kHz, mono) after an ID3v2.3 tag with
     * title, artist, album and a front cover (APIC) of [art] (PNG).
     */
    fun writeMp3(file: File, title: String, artist: String, album: String, art: ByteArray) {
        fun frame(id: String, data: ByteArray) = ByteBuffer.allocate(10 + data.size).put(id.toByteArray())
            .putInt(data.size).putShort(0).put(data).array()
        fun text(id: String, value: String) = frame(id, byteArrayOf(0) + value.toByteArray(Charsets.ISO_8859_1))
        val frames = text("TIT2", title) + text("TPE1", artist) + text("TALB", album) +
            frame("APIC", byteArrayOf(0) + "image/png".toByteArray() + byteArrayOf(0, 3, 0) + art)
        val size = frames.size.let { byteArrayOf((it shr 21 and 127).toByte(), (it shr 14 and 127).toByte(), (it shr 7 and 127).toByte(), (it and 127).toByte()) }
        val mpegFrame = ByteArray(417).also { it[0] = -1; it[1] = 0xFB.toByte(); it[2] = 0x90.toByte(); it[3] = 0xC0.toByte() }
        file.writeBytes("ID3".toByteArray() + byteArrayOf(3, 0, 0) + size + frames + ByteArray(417 * 38).also { all ->
            for (i in 0 until 38) mpegFrame.copyInto(all, i * 417) })
    }

    /**
     * Runs the main looper (and so the fake clock) until [done]; fails once 20 s of fake time and 30 s
     * of real time have passed, as the app's background threads (IO, local servers) run in real time.
     */
    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.nanoTime() + 30_000_000_000L
        var steps = 0
        while (!done()) {
            if (++steps > 1000 && System.nanoTime() > end) fail("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(2)
        }
    }

    /** Creates MusicService and hands its binder to whoever binds it (MediaBrowserFactory, the screens). */
    fun startMusicService(app: Application): ServiceController<MusicService> {
        val controller = Robolectric.buildService(MusicService::class.java).create()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MusicService::class.java),
            controller.get().onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))
        return controller
    }

    /**
     * What Android does at process start for the manifest's FirebaseInitProvider (Robolectric
     * installs none of the manifest's providers): the default FirebaseApp and, with it, Crashlytics.
     */
    fun startFirebase(app: Application) {
        val info = app.packageManager.resolveContentProvider("${app.packageName}.firebaseinitprovider", 0)
        Robolectric.buildContentProvider(FirebaseInitProvider::class.java).create(info)
    }

    /** The active network is Wi-Fi, as the app's online checks read it. */
    fun onWifi(app: Application) {
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, wifi)
    }

    /** Serves content://media/external/audio/media/ID as files/ID.wav, as MediaStore would (mode "w" writes it). */
    fun registerMediaStoreFiles() {
        Robolectric.buildContentProvider(MediaStoreFiles::class.java).create("media")
    }

    /** Audio rows inserted through the ContentResolver are kept as MediaStore keeps them (the columns LocalSource reads). */
    class MediaStoreFiles : ContentProvider() {
        private val rows = SQLiteDatabase.create(null).apply {
            execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _display_name TEXT, title TEXT, artist TEXT, album TEXT," +
                " album_artist TEXT, duration INTEGER, track INTEGER, year INTEGER, album_id INTEGER, date_added INTEGER," +
                " date_modified INTEGER, _size INTEGER, genre TEXT, relative_path TEXT, is_music INTEGER DEFAULT 1, _data TEXT, is_pending INTEGER)")
        }
        override fun onCreate() = true
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = Closing(
            ParcelFileDescriptor.open(File(context!!.filesDir, "${uri.lastPathSegment}.wav"), ParcelFileDescriptor.parseMode(mode)))
        override fun getType(uri: Uri) = "audio/x-wav"
        /** A row's URI (…/media/ID) narrows the selection to that row. */
        private fun where(uri: Uri, s: String?) =
            listOfNotNull(s, uri.lastPathSegment?.toLongOrNull()?.let { "_id = $it" }).joinToString(" AND ").ifEmpty { null }
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
            rows.query("audio", p, where(uri, s), a, null, null, o)
        override fun insert(uri: Uri, values: ContentValues?) = ContentUris.withAppendedId(uri, rows.insert("audio", null, values))
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = rows.delete("audio", where(uri, s), a)
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = rows.update("audio", v, where(uri, s), a)
    }

    /** Starts FileSyncService with [request] as Launcher.sendRequest does; runs until [done], then stops it. */
    fun runSync(app: Application, request: Comparable, what: String, done: () -> Boolean) {
        FileSyncService.Launcher.sendRequest(app, request)
        // the request just sent, past services the screens started before it
        val intent = generateSequence { shadowOf(app).nextStartedService }.last { it.component?.className == FileSyncService::class.java.name }
        val service = Robolectric.buildService(FileSyncService::class.java, intent).create().startCommand(0, 1)
        // the sync does real I/O (files, HTTP): wait up to a minute of real time
        val end = System.nanoTime() + 60_000_000_000L
        try {
            while (!done()) {
                if (System.nanoTime() > end) fail("timed out waiting for $what")
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                Thread.sleep(5)
            }
        } finally { service.destroy() }
    }

    /**
     * Robolectric closes the file, then moves java.io.FileDescriptor.fd by reflection, which
     * JDK 17 refuses without --add-opens java.base/java.io: that last step's refusal is ignored.
     */
    class Closing(file: ParcelFileDescriptor) : ParcelFileDescriptor(file) {
        override fun close() {
            try { super.close() } catch (e: RuntimeException) {}
        }
    }

    /** A purchase of the pro upgrade, as Play Billing reports it (not yet acknowledged). */
    fun proPurchase(token: String) = Purchase(
        """{"orderId":"GPA.1","packageName":"com.garrilin","productId":"spiral_player.upgrade_to_pro",""" +
            """"purchaseState":0,"purchaseToken":"$token","acknowledged":false}""", "signature")

    /** The pro upgrade bought in the Play Billing stand-in; the upgrade screen's purchase query then turns pro on. */
    fun buyPro(app: MainApplication) {
        BillingClient.setTestPurchases(listOf(proPurchase("token-1")))
        val screen = Robolectric.buildActivity(InAppBillingActivity::class.java).setup()
        waitFor("the pro state") { app.isPro }
        screen.pause().stop().destroy()
    }

    /** The app's singletons start fresh for the next test. */
    fun reset() {
        BillingClient.setTestPurchases(null)
        AppDatabase.sharedInstance?.close()
        AppDatabase.sharedInstance = null
        SettingsStore.preferences = null
        FirebaseApp.clearInstancesForTest()
    }

    /** The song's bytes from [position] on, as the player's data source reads them (a cloud song: its URI and headers). */
    fun stream(app: Application, fileId: String, sourceId: String, position: Long): ByteArray {
        val source = AppSongDataSource.Factory(DefaultHttpDataSource.Factory(), app).createDataSource()
        val length = source.open(DataSpec.Builder().setUri(AppUtil.buildSongUri(fileId, sourceId)).setPosition(position).build())
        val bytes = ByteArray(length.toInt()).also { var n = 0; while (n < it.size) n += source.read(it, n, it.size - n) }
        source.close()
        return bytes
    }

    /** The two columns of [sql]'s rows as "first<second"; its one "?" is [sourceId]. */
    fun rows(sql: String, sourceId: String) = AppDatabase.SqlHelpers.instance.readableDatabase.rawQuery(sql, arrayOf(sourceId)).use { c ->
        generateSequence { if (c.moveToNext()) "${c.getString(0)}<${c.getString(1)}" else null }.toList()
    }

    /**
     * As [waitFor], for what ExoPlayer's own threads do in real time (loading, decoding): runs the
     * main looper until [done], for up to a minute of real time, so a busy machine does not fail it.
     * Each step first runs the playback thread's due work and hands its updates to the main looper:
     * a short song plays for only a few steps (Robolectric's AudioTrack takes audio at once), and a
     * playback thread left behind would report playing and ended in one go.
     */
    fun waitForPlayer(what: String, done: () -> Boolean) {
        val end = System.nanoTime() + 60_000_000_000L
        while (true) {
            MusicPlayer.localPlayer?.playbackLooper?.let { shadowOf(it).idle() }
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.nanoTime() > end) fail("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
    }

    /**
     * WebDAV song [fileId] ("Remote song", signed in as ann), on a plain HTTP server on 127.0.0.1 that
     * answers every request with [audio] and notes it in [asked] as "path Authorization". Stop it when done.
     */
    fun remoteSong(app: Application, fileId: String, audio: ByteArray, asked: MutableList<String>): Pair<HttpServer, Song> {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            asked.add("${exchange.requestURI.path} ${exchange.requestHeaders.getFirst("Authorization")}")
            exchange.sendResponseHeaders(200, audio.size.toLong())
            exchange.responseBody.use { it.write(audio) }
        }
        server.start()
        val webdav = WebDavSource.instance
        webdav.credentials.setServerUrl(app, "http://127.0.0.1:${server.address.port}")
        webdav.credentials.setUsername(app, "ann")
        webdav.credentials.setPassword(app, "secret")
        song(fileId, "Remote song", source = webdav.id)
        return server to runBlocking { SongRepository.findByFileAndSource(fileId, webdav.id) }!!
    }
}
