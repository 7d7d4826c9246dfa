package app.source.dropbox

import androidx.lifecycle.MutableLiveData
import app.util.Logger2
import com.google.android.gms.tasks.OnFailureListener
import source.CloudSource

class GoogleDriveFailureListener(val result: MutableLiveData<CloudSource.CloudLoginResult>): OnFailureListener {
    override fun onFailure(it: Exception) {
        Logger2.logError("GDSource", it)
        // Failure posts null rather than a CloudLoginResult, so observers must handle null.
        result.value = null
    }

}
