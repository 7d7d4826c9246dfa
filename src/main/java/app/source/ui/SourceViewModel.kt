package app.source.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import music.requests.SourceItem

/**
 * sourceItems has no value until sourceItemsCoroutine first assigns one.
 */
class SourceViewModel(application: Application) : AndroidViewModel(application) {

    val sourceItems = MutableLiveData<List<SourceItem>>()

    /**
     * Builds the source list again; viewModelScope runs on the main thread, as sourceItemsCoroutine needs.
     */
    fun loadSourceItems() {
        viewModelScope.launch { sourceItemsCoroutine(this@SourceViewModel) }
    }

}
