package app.ui.nowplaying

import app.menu.dispatch.sendLocalAction
import app.repository.SongRepository
import player.MusicPlayer

internal suspend fun BaseNowPlayingFragment.toggleFavoriteTask() {
	// Both favorite buttons stay disabled until this toggle ends, so a second tap cannot start
	// another toggle.
	requireViews().playerControlsColumn.favorite?.isEnabled = false
	requireViews().cardViews.favoriteButton.isEnabled = false
	val currentSong = MusicPlayer.currentSong
	if (currentSong == null) {
		// ignore action if current song is null
		requireViews().playerControlsColumn.favorite?.isEnabled = true
		requireViews().cardViews.favoriteButton.isEnabled = true
		return
	}
	// check if song is added to favorite list
	if (currentSong.isFavorite) {
		// Flag 0 is written when unfavoriting and 1 when favoriting. The in-memory flag changes
		// only after the repository call.
		SongRepository.setFavorite(
			currentSong.fileId,
			currentSong.sourceId,
			0
		)
		currentSong.isFavorite = false
	} else {
		SongRepository.setFavorite(
			currentSong.fileId,
			currentSong.sourceId,
			1
		)
		currentSong.isFavorite = true
	}
	context?.sendLocalAction("com.garrilin.broadcast.refresh_favorites_list")
	requireViews().playerControlsColumn.favorite?.isEnabled = true
	requireViews().cardViews.favoriteButton.isEnabled = true
}
