package app.ui.nowplaying

import app.menu.dispatch.sendRefreshSongList
import app.model.Song
import app.repository.ShowAdTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun BaseNowPlayingFragment.showPopupMenuTask(song: Song) {
	val requiredContext = requireContext()
	// The ad task runs on IO. The refresh is skipped if the fragment has been detached in the
	// meantime.
	withContext(Dispatchers.IO) { ShowAdTask(requiredContext, song) }
	context?.sendRefreshSongList()
}
