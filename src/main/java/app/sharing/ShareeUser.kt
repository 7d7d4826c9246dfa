/*
 * Parcelable data class for a user, a display name and an optional ShareType. writeToParcel and
 * createFromParcel must read and write the same fields in the same order: two strings, a 0 or 1
 * presence flag, then the enum name.
 */
package app.sharing

import android.os.Parcel
import android.os.Parcelable

data class ShareeUser(val userId: String?, val displayName: String?, val shareType: ShareType?) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(userId)
        out.writeString(displayName)
        // A 0 flag means there is no name to read back, while 1 is followed by the enum constant's
        // name.
        if (shareType == null) out.writeInt(0) else {
            out.writeInt(1)
            out.writeString(shareType.name);
        }
    }

    companion object CREATOR : Parcelable.Creator<ShareeUser?> {

        /**
         * ShareType.valueOf throws if the stored name matches no constant.
         */
        override fun createFromParcel(src: Parcel) = ShareeUser(
            src.readString(),
            src.readString(),
            if (src.readInt() == 0) null else ShareType.valueOf(src.readString()!!)
        )

        override fun newArray(size: Int) = arrayOfNulls<ShareeUser?>(size)

    }

}
