package app.ui.nowplaying

import app.menu.dispatch.sendRefreshSongList
import app.model.Song
import app.repository.removeSongOffline
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun BaseNowPlayingFragment.removeSongOfflineTask(song: Song) {
	val requiredContext = requireContext()
	// The removal runs on IO. The refresh is skipped if the fragment has been detached in the
	// meantime.
	withContext(Dispatchers.IO) { removeSongOffline(requiredContext, song) }
	context?.sendRefreshSongList()
}
