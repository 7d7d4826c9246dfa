package music.requests

import app.model.AudioTag

/**
 * One change reported by a source while syncing, applied to the library by
 * AppDatabase.applyItem: a file or folder to insert or update, or an entry to trash or delete,
 * by id or by lowercased path, within [ItemScope].
 */
sealed class DriveItem {

    /**
     * Which tables a delete or trash entry acts on: songs, folders or both.
     */
    enum class ItemScope {
        FILE,
        FOLDER,
        ALL
    }

    /**
     * An audio file. Dates are epoch milliseconds; [tag] carries the tags the source already
     * knows, and [needsArtwork] asks the sync to fetch the artwork from the source.
     */
    data class FileItem(
        val fileId: String,
        val pathLower: String?,
        val fileName: String,
        val ownerDisplayName: String?,
        val ownerEmail: String?,
        val parentId: String?,
        val size: Long,
        val isOwner: Boolean,
        val lastModified: Long,
        val createdDate: Long,
        val isTrashed: Boolean,
        val tag: AudioTag?,
        val needsArtwork: Boolean
    ) : DriveItem()

    data class FolderItem(
        val fileId: String,
        val pathLower: String?,
        val name: String,
        val ownerDisplayName: String?,
        val ownerEmail: String?,
        val parentId: String?,
        val isOwner: Boolean,
        val isTrashed: Boolean
    ) : DriveItem()

    /** Moves the entry with [fileId] to the trash. */
    data class SoftDeletedItem(val fileId: String, val scope: ItemScope) : DriveItem()

    /** Moves the entries under [pathLower] to the trash. */
    data class TrashPathItem(val pathLower: String?, val scope: ItemScope = ItemScope.ALL) : DriveItem()

    /** Removes the entry with [fileId]. */
    data class DeletedItem(val fileId: String, val scope: ItemScope) : DriveItem()

    /** Removes the entries under [pathLower]. */
    data class DeleteByPathItem(val pathLower: String?, val scope: ItemScope = ItemScope.ALL) : DriveItem()
}
