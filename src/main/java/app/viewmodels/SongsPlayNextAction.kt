package app.viewmodels

import app.model.Song
import app.repository.SongRepository
import player.MusicPlayer

suspend fun SongsViewModel.songsPlayNextAction(list: ArrayList<Song>) {
    val songs = SongRepository.markDownloaded(list, true)
    if (songs.isNotEmpty()) {
        // Without a player the index is -1; songs are inserted relative to this index.
        val currentIndex = MusicPlayer.exoPlayer?.currentWindowIndex ?: -1
        MusicPlayer.addSongsToQueue(currentIndex, songs)
    }
}
