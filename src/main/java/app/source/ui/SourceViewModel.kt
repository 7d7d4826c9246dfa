package app.source.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import music.requests.SourceItem

/**
 * sourceItems has no value until sourceItemsCoroutine first assigns one.
 */
class SourceViewModel(application: Application) : AndroidViewModel(application) {

    val sourceItems = MutableLiveData<List<SourceItem>>()

}
