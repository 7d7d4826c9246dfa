package com.garrilin.player

import player.MusicPlayer
import app.repository.SongRepository
import app.util.Logger2

class MediaIdPlayCoroutine(
  private val mediaId: String,
) {
  /**
   * Looks up a song by ID and plays it as a single-item queue.
   */
  suspend operator fun invoke() {
    val song = SongRepository.findById(mediaId)
    if (song != null) {
      val songs = arrayListOf(song)
      // The found song becomes a one-item queue and starts at index 0. An unknown id is only
      // logged.
      MusicPlayer.playQueue(songs, 0)
    } else {
      Logger2.debug(
        "MusicService",
        "mediaId = $mediaId, song not found",
      )
    }
  }
}
