/*
 * Reloads bookmarks from the start through the view model.
 */
package app.viewmodels

import app.model.Song

class BookmarkRefreshAction (
  val viewModel: BookmarkViewModel,
  val song: Song?
) {
  suspend operator fun invoke() {
    viewModel.loadBookmarks(song, true)
  }
}
