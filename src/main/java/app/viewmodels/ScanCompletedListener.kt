package app.viewmodels

import android.media.MediaScannerConnection
import android.net.Uri
import androidx.lifecycle.MutableLiveData

/**
 * Reports the end of the media rescan after a tag update: null means no error.
 */
internal class ScanCompletedListener(private val errorLiveData: MutableLiveData<Exception?>) :
    MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String?, uri: Uri?) {
        // The scanner calls back on its own thread.
        errorLiveData.postValue(null)
    }
}
