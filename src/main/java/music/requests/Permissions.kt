/*
 * Holds a parcelable set of five capability flags for an item, with shared presets for read-only,
 * full and no access.
 */
package music.requests

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Permissions(
        val canRead: Boolean,
        val canRename: Boolean,
        val canModifyContent: Boolean,
        val canDelete: Boolean,
        val canShare: Boolean
): Parcelable {

        /**
         * Java callers see these presets as static fields, and READ_ONLY grants only canRead.
         */
        companion object{
            @JvmField
            val READ_ONLY = Permissions(true, false, false, false, false)
            @JvmField
            val FULL_ACCESS = Permissions(true, true, true, true, true)
            @JvmField
            val NO_ACCESS = Permissions(false, false, false, false, false)
        }
    }
