/*
 * Collects stateless helpers used across the app: queuing songs for offline download through the
 * ExoPlayer download service, launching other apps by intent, formatting counts and durations,
 * reading screen size and orientation from system resources, and building URIs and files for
 * songs, album art and playlist art. Download calls flow from downloadFrom or downloadAll into
 * downloadSongs and then downloadSong. downloadSong skips local and already downloaded songs and
 * needs the main application's download manager, creating it through initPlayer when it is absent.
 * The intent helpers catch their own exceptions and answer with a toast or a log entry instead of
 * throwing.
 */
package app.util

import android.app.Activity
import android.app.Application
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import android.provider.MediaStore
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.offline.DownloadService
import app.config.StoragePaths
import app.menu.dispatch.dpToPx
import app.menu.dispatch.getMainApplication
import app.menu.dispatch.isUnsupported
import app.menu.dispatch.showToast
import app.menu.dispatch.showToastRes
import app.model.ItemLoader
import app.model.Song
import app.repository.SongRepository
import app.source.DownloadChecker
import com.google.android.gms.cast.framework.CastContext
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.garrilin.R
import com.garrilin.player.ExoDownloadService
import java.io.File
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.ArrayList
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.regex.Matcher
import java.util.regex.Pattern

object AppUtil {
    suspend fun downloadFrom(
        context: Application,
        loader: ItemLoader
    ) {
        // Every song the loader creates is passed on unfiltered; the skipping of local and
        // downloaded songs happens in downloadSongs.
        val songs = loader.create(context, null, false)
        downloadSongs(context, songs)
    }

    suspend fun downloadAll(
        context: Application,
        songs: ArrayList<Song>
    ) {
        // The list that is downloaded is the one returned by SongRepository.reloadSongs, not the
        // list passed in.
        val list = SongRepository.reloadSongs(songs)
        downloadSongs(context, list)
    }

    fun downloadSongs(
        context: Context,
        songs: ArrayList<Song>
    ) {
        for (song in songs) {
            // Local songs and songs already marked downloaded are skipped here; downloadSong
            // repeats both checks for callers that reach it directly.
            if (!DownloadChecker.isLocal(song) && song.isDownloaded.not()) {
                downloadSong(context, song)
            }
        }
    }

    fun downloadSong(
        context: Context,
        mediaItem: Song
    ) {
        val id = mediaItem.id
        if (DownloadChecker.isLocal(mediaItem)) {
            Logger2.debug(TAG, "id = $id, isLocal = true")
            return
        }
        if (mediaItem.isDownloaded) {
            Logger2.debug(TAG, "id = $id, isDownloaded = true")
            return
        }
        // If getMainApplication returns null, no request is queued and nothing is logged.
        context.getMainApplication()?.let { app ->
            if (app.downloadManager == null) {
                app.initPlayer()
            }
            // initPlayer is relied on to create the download manager; if it is still null
            // afterwards, the song is silently not queued.
            app.downloadManager ?: return
            val uri = mediaItem.getFileUri()
            // The URI string serves as the download id, so queuing the same song twice targets the
            // same download; the file name travels as UTF-8 bytes in the request data.
            val request =
                DownloadRequest.Builder(uri.toString(), uri)
                    .setData(mediaItem.fileName.toByteArray())
                    .build()
            try {
                DownloadService.sendAddDownload(
                    context,
                    ExoDownloadService::class.java,
                    request,
                    /* foreground= */ true
                )
            } catch (e: Exception) {
                // Reporting the failure must never crash the caller
                try {
                    // Cancellation is returned from without being recorded, any other exception
                    // goes to Crashlytics, and a failure while recording is swallowed.
                    if (e is CancellationException) return

                    FirebaseCrashlytics.getInstance().recordException(e)
                } catch (reportError: Exception) {
                }
            }
        }
    }

    fun checkConnectivity(context: Context): Boolean {

        // Returns false after showing the premium prompt when the context reports isUnsupported,
        // and true otherwise; no network state is read here.
        if (context.isUnsupported()) {
            DialogActions.showPremiumPrompt(context)
            return false
        }


        return true
    }

    fun isAudioFile(name: String): Boolean {
        // Matching is by suffix only and ignores case, so "Track.MP3" passes, while an empty name
        // or one without a listed suffix returns false.
        val filename = name.lowercase()
        return if (filename.endsWith(".flac")
            || filename.endsWith(".alac")
            || filename.endsWith(".mp3")
            || filename.endsWith(".aac")
            || filename.endsWith(".m4a")
            || filename.endsWith(".opus")
            || filename.endsWith(".wav")
            || filename.endsWith(".wma")
            || filename.endsWith(".ogg")
            || filename.endsWith(".ec3")
            || filename.endsWith(".weba")
            || filename.endsWith(".ncw")
            || filename.endsWith(".ac3")
            || filename.endsWith(".eac3")
            || filename.endsWith(".act")
            || filename.endsWith(".aa3")
            || filename.endsWith(".mpu")
            || filename.endsWith(".aif")
            || filename.endsWith(".3ga")
            || filename.endsWith(".m3u8")
            || filename.endsWith(".m3u")
            || filename.endsWith(".at3")
            || filename.endsWith(".oga")
            || filename.endsWith(".m4b")
            || filename.endsWith(".caf")
            || filename.endsWith(".aiff")
            || filename.endsWith(".aifc")
            || filename.endsWith(".aif")
            || filename.endsWith(".mo3")
            || filename.endsWith(".dtshd")
            || filename.endsWith(".mogg")
            || filename.endsWith(".w64")
            || filename.endsWith(".m4p")
            || filename.endsWith(".mpa")
            || filename.endsWith(".adt")
            || filename.endsWith(".mpga")
            || filename.endsWith(".dts")
            || filename.endsWith(".caff")
            || filename.endsWith(".m3up")
            || filename.endsWith(".tta")
            || filename.endsWith(".aax")
            || filename.endsWith(".mp2")
            || filename.endsWith(".cpt")
            || filename.endsWith(".mid")
        ) true else false
    }

    fun searchOnYoutube(
        context: Context,
        mediaItem: Song
    ) {
        try {
            // Title and artist are joined by one space and appendQueryParameter encodes the
            // result, so "Intro" by "Band" becomes search_query=Intro%20Band.
            val query = mediaItem.displayTitle + " " + mediaItem.artistName
            val intent = Intent(Intent.ACTION_VIEW).also {
                it.data = Uri.parse("https://www.youtube.com/results")
                    .buildUpon()
                    .appendQueryParameter("search_query", query)
                    .build()
            }
            // When no app can handle the intent, the exception is caught and an error toast is
            // shown instead.
            context.startActivity(intent)
        } catch (e: Exception) {
            context.showToastRes(R.string.text_error)
        }
    }

    fun openInPlayStore(
        activity: Activity,
        url: String
    ) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            // Because the intent is limited to the Play Store package, startActivity throws when
            // that app is missing, which ends in the "Failed" toast.
            intent.setPackage("com.android.vending")
            activity.startActivity(intent)
        } catch (e: Exception) {
            activity.showToast("Failed")
        }
    }


    fun sendFeedbackEmail(context: Context?) {
        try {
            val emailIntent = Intent(Intent.ACTION_VIEW)
            emailIntent.data = Uri.parse("mailto:support@mail.example")
            context?.startActivity(emailIntent)
        } catch (e: Exception) {
            // With a null context no intent is started and no toast is shown.
            if (context != null) context.showToastRes(R.string.no_email_app)
        }
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order; IPv6 addresses
     * are skipped, and an empty string comes back when none is found or when enumeration throws.
     */
    fun getLocalIpAddress(): String {
        try {
            val enumNetworkInterfaces = NetworkInterface.getNetworkInterfaces()
            while (enumNetworkInterfaces.hasMoreElements()) {
                val networkInterface = enumNetworkInterfaces.nextElement()
                val enumInetAddress = networkInterface.inetAddresses
                while (enumInetAddress.hasMoreElements()) {
                    val inetAddress = enumInetAddress.nextElement()
                    if (inetAddress is Inet4Address) {
                        if (inetAddress.isLoopbackAddress) continue
                        return inetAddress.getHostAddress() ?: ""
                    }
                }
            }
        } catch (ex: Exception) {
            Logger2.error(TAG, "Error fetching ipAddress")
        }
        return ""
    }

    /**
     * Resources.getSystem() supplies these values, so they come from the system resources rather
     * than from any activity's resources.
     */
    val screenWidth
        get() = Resources.getSystem().displayMetrics.widthPixels

    val screenHeight
        get() = Resources.getSystem().displayMetrics.heightPixels

    /**
     * In landscape the height is compared and in portrait the width, so the same physical side of
     * the screen is measured against 350 dp, converted with dpToPx, in both orientations.
     */
    fun isMediumScreen() = if (isLandscape) {
        screenHeight >= 350.dpToPx()
    } else
        screenWidth >= 350.dpToPx()

    /**
     * Uses the same orientation rule with a 600 dp threshold, so any screen that passes this check
     * also passes isMediumScreen.
     */
    fun isLargeTablet() = if (isLandscape) {
        screenHeight >= 600.dpToPx()
    } else
        screenWidth >= 600.dpToPx()

    val isLandscape
        get() = Resources.getSystem().configuration.orientation ==
            Configuration.ORIENTATION_LANDSCAPE

    private const val TAG = "AppUtil"

    /**
     * Format count for display.
     */
    fun formatCount(
        count: Int,
        text: String
    ): String {
        // Appends a plain "s" for every count except 1, so (1, "song") gives "1 song" and (0,
        // "song") gives "0 songs".
        return if (count == 1) "$count $text" else "$count ${text}s"
    }

    /**
     * Format a time duration in milliseconds to a string.
     */
    fun formatDuration(duration: Long): String {
        // The hour count picks the format: 3,725,000 ms is 1 hour, 62 minutes and 3725 seconds,
        // which print as "01:02:05" after the modulo 60 steps, while 125,000 ms has 0 hours and
        // prints "02:05".
        return if (TimeUnit.MILLISECONDS.toHours(duration) % TimeUnit.HOURS.toMinutes(1) > 0) {
            String.format(
                "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(duration) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toMinutes(duration) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(duration) % TimeUnit.MINUTES.toSeconds(1)
            )
        } else {
            String.format(
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(duration) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(duration) % TimeUnit.MINUTES.toSeconds(1)
            )
        }
    }

    /**
     * Builds uri for a song
     *
     * @param fileId     - id of the song's file
     * @param sourceId   - id of the source the song comes from
     * @return Uri with the "spiral_player" scheme, the "songs" path and the file_id and source_id query parameters
     */
    fun buildSongUri(
        fileId: String,
        sourceId: String
    ): Uri {
        return Uri.Builder()
            .scheme("spiral_player")
            .appendPath("songs")
            .appendQueryParameter("file_id", fileId)
            .appendQueryParameter("source_id", sourceId).build()
    }

    fun getAlbumArtUri(
        fileId: String,
        sourceId: String
    ): Uri {
        // A "local" id must parse as a Long or toLong throws NumberFormatException; "drive" art
        // sits directly under the album art path, and any other source gets its own folder with
        // colons in the id turned into underscores, so source "box" and id "a:b" give
        // albumArtPath/box/a_b.jpeg.
        val uri =
            when (sourceId) {
                "local" ->
                    Uri.parse("content://media/external/audio/media/${fileId.toLong()}/albumart")
                "drive" ->
                    Uri.fromFile(File(StoragePaths.albumArtPath.plus("/$fileId.jpeg")))
                else ->
                    Uri.fromFile(File(
                        StoragePaths.albumArtPath + "/$sourceId/" +
                            fileId.replace(
                                ":",
                                "_"
                            ).plus(".jpeg")
                    ))
            }
        return uri
    }

    fun getPlaylistArtFile(name: String): File {
        // Replaces each of : \ / * " ? | < > and ' with an underscore, so "Rock/Pop?" maps to
        // playlist/Rock_Pop_.jpeg under the images path; names differing only in these characters
        // share one file.
        val pattern: Pattern = Pattern.compile("[:\\\\/*\"?|<>']")
        val matcher: Matcher = pattern.matcher(name)
        val fileName = matcher.replaceAll("_")
        return File(StoragePaths.imagesPath.plus("/playlist/$fileName.jpeg"))
    }

    fun getCastContext(context: Context): CastContext? {
        // Any exception from getSharedInstance is logged and turned into null, so callers must
        // cope with a missing cast context.
        return try {
            CastContext.getSharedInstance(context)
        } catch (e: Exception) {
            Logger2.logError(TAG, e)
            null
        }
    }

    fun documentUriToContentUri(
        context: Context,
        documentUri: Uri
    ): Uri? {
        // The images collection is the base on every API level; from Q onward it is the collection
        // of the external volume.
        val contentUri: Uri =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
            } else {
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            }

        if (!DocumentsContract.isDocumentUri(context, documentUri)) {
            return null
        }
        val documentId = DocumentsContract.getDocumentId(documentUri)
        // Takes the second colon-separated part of the document id, so "image:42" yields 42 and
        // the images URI with /42 appended; a missing or non-numeric part returns null.
        val fileId = documentId.split(":").getOrNull(1)
        Logger2.debug(TAG, "documentToContentUri, fileId = $fileId")

        if (fileId.isNullOrBlank())
            return null
        val uriId = fileId.toLongOrNull()
            ?: return null
        return ContentUris.withAppendedId(contentUri, uriId)
    }

    fun shareAudio(
        context: Context,
        contentUri: Uri
    ) {
        try {
            val shareIntent =
                Intent(Intent.ACTION_SEND).apply {
                    type = "audio/*"
                    putExtra(Intent.EXTRA_STREAM, contentUri)
                }
            context.startActivity(shareIntent)
        } catch (e: Exception) {
            Logger2.logError(TAG, e)
        }
    }
}
