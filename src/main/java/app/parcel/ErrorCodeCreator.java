/*
 * Rebuilds an ErrorCode from a parcel by reading one int and returning the first enum constant
 * whose a field equals it. An unknown value maps to OTHER_ERROR instead of failing.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.fido.u2f.api.common.ErrorCode;

public final class ErrorCodeCreator implements Parcelable.Creator<ErrorCode> {
    @Override
    public final ErrorCode createFromParcel(Parcel parcel) {
        int readInt = parcel.readInt();
        for (ErrorCode errorCode : ErrorCode.values()) {
            if (readInt == errorCode.a) {
                return errorCode;
            }
        }
        return ErrorCode.OTHER_ERROR;
    }

    @Override
    public final ErrorCode[] newArray(int size) {
        return new ErrorCode[size];
    }
}
