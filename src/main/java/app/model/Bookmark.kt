/*
 * Bookmark holds a file reference (fileId, sourceId), an optional title and description, and
 * position and duration values for that file. It is built either from a database row through
 * fromCursor or from a Parcel through CREATOR. writeToParcel is the inverse of createFromParcel,
 * so both must list the fields in the same order.
 */
package app.model

import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import app.config.CursorUtils.getLongOrDefault
import app.config.CursorUtils.getStringOrEmpty
import app.config.CursorUtils.getStringOrNull

data class Bookmark(
    val id: Long,
    override val fileId: String,
    override val sourceId: String,
    val fileTitle: String?,
    val description: String?,
    val position: Long,
    val duration: Long,
) : Parcelable, ArtworkSource {

    override fun describeContents(): Int = 0

    /**
     * Fields go out in constructor order, and createFromParcel reads them back by position, so any
     * added, removed or reordered field must change both methods together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(fileId)
        dest.writeString(sourceId)
        dest.writeString(fileTitle)
        dest.writeString(description)
        dest.writeLong(position)
        dest.writeLong(duration)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Bookmark> = object : Parcelable.Creator<Bookmark> {
            override fun createFromParcel(parcel: Parcel): Bookmark {
                val id = parcel.readLong()
                // fileId and sourceId are non-null properties, so writeToParcel never writes null
                // in these slots; a parcel that does hold null here throws NullPointerException.
                val fileId = parcel.readString()!!
                val sourceId = parcel.readString()!!
                val fileTitle = parcel.readString()
                val description = parcel.readString()
                val position = parcel.readLong()
                val duration = parcel.readLong()
                return Bookmark(
                    id = id,
                    fileId = fileId,
                    sourceId = sourceId,
                    fileTitle = fileTitle,
                    description = description,
                    position = position,
                    duration = duration,
                )
            }

            override fun newArray(size: Int): Array<Bookmark?> {
                return arrayOfNulls(size)
            }
        }

        fun fromCursor(cursor: Cursor): Bookmark {
            val id = cursor.getLongOrDefault("id")
            val fileId = cursor.getStringOrEmpty("file_id")
            val sourceId = cursor.getStringOrEmpty("source_id")
            // Falls back to the file name when the title is blank
            val fileTitle = cursor.getStringOrEmpty("title").takeIf {
                !it.isBlank()
            } ?: cursor.getStringOrEmpty("file_name")
            // A blank description such as "   " becomes null, so null covers both a missing value
            // and a blank one.
            val description = cursor.getStringOrNull("description")?.takeIf {
                !it.isBlank()
            }
            val position = cursor.getLongOrDefault("position")
            // The duration column is parsed as text; a value that is not a whole number, e.g. ""
            // or "12.5", yields 0 rather than throwing.
            val duration = cursor.getStringOrEmpty("duration")
                .toLongOrNull() ?: 0L
            return Bookmark(
                id = id,
                fileId = fileId,
                sourceId = sourceId,
                fileTitle = fileTitle,
                description = description,
                position = position,
                duration = duration,
            )
        }
    }
}
