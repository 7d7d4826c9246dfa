/*
 * Fetches up to 250 songs from the item loader and plays them as a queue from the first.
 */
package app.viewmodels

import app.menu.dispatch.getApplication
import app.model.ItemLoader
import player.MusicPlayer

class ShuffleAllFetchAction(
  val source: ItemLoader,
  val viewModel: SongsViewModel
) {
  suspend operator fun invoke() {
    val songs = source.create(viewModel.getApplication(), "250", true)
    MusicPlayer.playQueue(songs, 0)
  }
}
