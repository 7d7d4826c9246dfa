/*
 * Fetches the source items, drops any null entries and publishes the list to sourceItems.
 */
package app.source.ui

import android.app.Application
import source.util.SourceUtil

suspend fun sourceItemsCoroutine(viewModel: SourceViewModel, ) {
    val items = SourceUtil.getSourceItems(viewModel.getApplication<Application>()).filterNotNull()
    // The value setter requires the main thread.
    viewModel.sourceItems.value = items
}
