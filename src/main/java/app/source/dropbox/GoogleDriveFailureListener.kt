package app.source.dropbox

import androidx.lifecycle.MutableLiveData
import app.util.Logger2
import com.google.android.gms.tasks.OnFailureListener

class GoogleDriveFailureListener(val result: MutableLiveData<Any?>): OnFailureListener {
    override fun onFailure(it: Exception) {
        Logger2.logError("GDSource", it)
        // Failure posts null instead of the signed-in account, so observers must handle null.
        result.value = null
    }

}
