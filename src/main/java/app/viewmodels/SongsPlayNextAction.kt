package app.viewmodels

import app.model.Song
import app.repository.SongRepository
import player.MusicPlayer

suspend fun SongsViewModel.songsPlayNextAction(list: ArrayList<Song>) {
    val songs = SongRepository.loadSongsByIds(list, true)
    if (songs.isNotEmpty()) {
        // The songs go after the current one; -1 (no player, or the current song is the last)
        // appends them.
        val currentIndex = MusicPlayer.exoPlayer?.let {
            if (it.currentMediaItemIndex + 1 < it.mediaItemCount) it.currentMediaItemIndex + 1 else -1
        } ?: -1
        MusicPlayer.addSongsToQueue(currentIndex, songs)
    }
}
