/*
 * Finds the song for the bookmark's file and source and has the view model play it; no match does
 * nothing.
 */
package app.viewmodels

import app.model.Bookmark
import app.repository.SongRepository

class BookmarkPlayAction(
  val bookmark: Bookmark,
  val viewModel: BookmarkViewModel
) {

  suspend operator fun invoke() {
    SongRepository.findByFileAndSource(
      fileId = bookmark.fileId, sourceId = bookmark.sourceId
    )?.also { song ->
      viewModel.playBookmark(bookmark, song)
    }
  }
}
