package com.garrilin.player

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import app.util.AppUtil

/**
 * This provider only serves album art through openFile. Query, insert, update and delete are
 * no-ops.
 */
class AlbumArtContentProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        // This method is called when the provider is created.
        return true // Return false to indicate initialization failed.
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        // This method is not used when data is passed via openFile().
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        // This method is not used for providing album art.
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        // This method is not used for providing album art.
        return 0
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        // This method is not used for providing album art.
        return 0
    }

    override fun getType(uri: Uri): String? {
        // Optionally return the MIME type of the data.
        return null
    }

    /**
     * Both file_id and source_id are required, and if either is missing the caller gets null. The
     * requested mode is ignored, so the file is always opened read-only. The actual location comes
     * from AppUtil.getAlbumArtUri.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        // Ensure the context is available.
        val context = context ?: return null
        // Extract fileId and sourceId from the query parameters.
        val fileId = uri.getQueryParameter("file_id") ?: return null
        val sourceId = uri.getQueryParameter("source_id") ?: return null

        // Construct the Uri for the album art.
        val albumArtUri = AppUtil.getAlbumArtUri(fileId, sourceId)

        // Open the file descriptor for reading.
        return context.contentResolver.openFileDescriptor(albumArtUri, "r")
    }
}
