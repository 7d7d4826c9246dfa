package app.source

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.annotation.DrawableRes
import com.garrilin.MainApplication
import java.io.FileInputStream
import music.requests.Permissions

/**
 * A place songs come from: the device or a server. Files are addressed by their fileId within
 * the source.
 */
interface MusicSource {
    val id: String

    @get:DrawableRes
    val iconRes: Int

    fun getTitle(context: Context): String

    fun getDescription(context: Context): String

    /** Called once from MainApplication.onCreate. */
    fun init(application: MainApplication)

    fun isEnabled(context: Context): Boolean

    fun setEnabled(context: Context, enabled: Boolean)

    fun needsSetup(context: Context): Boolean

    /**
     * Enabled and set up, so its songs can be played.
     */
    fun isAvailable(context: Context): Boolean = isEnabled(context) && !needsSetup(context)

    /** Its songs play without network (files on the device). */
    fun isOfflineCapable(): Boolean

    /** Its tags come with the file list, so no metadata retrieval is queued after a sync. */
    fun skipsMetadataRetrieval(): Boolean

    fun isReadOnly(context: Context): Boolean

    /** The URI that plays or reads the file (with [CloudSource.headers] for a cloud source). */
    fun getFileUri(fileId: String): Uri

    fun getFileSize(context: Context, fileId: String): Long

    /** The file's embedded or server-side artwork, or null. */
    fun fetchArtwork(context: Context, fileId: String): ByteArray?

    fun getPermissions(context: Context, fileId: String): Permissions

    /**
     * [checkPermission]: check [getPermissions] first (for files the user does not own).
     */
    fun delete(application: Application, fileId: String, checkPermission: Boolean)

    fun rename(application: Application, newName: String, fileId: String, checkPermission: Boolean)

    /**
     * Writes [stream] over the file; [onProgress] gets the percentage sent.
     */
    fun upload(context: Context, fileId: String, stream: FileInputStream, onProgress: (Int) -> Unit)

    val fileProvider: FileProvider2
}
