package app.source.ui

import app.menu.dispatch.getApplication
import source.util.SourceUtil

/**
 * Assigns LiveData.value directly, so it must be called on the main thread.
 */
suspend fun sourceItemsCoroutine(viewModel: SourceViewModel, ) {
    val items = SourceUtil.getSourceItems(getApplication(viewModel))
    viewModel.sourceItems.value = items
}
