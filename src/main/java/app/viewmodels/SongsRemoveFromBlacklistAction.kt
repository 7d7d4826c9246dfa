/*
 * Sets one song's blacklist status to false, identifying it by file id and source id. It then
 * broadcasts a song-list refresh and reports success via result.
 */
package app.viewmodels

import androidx.lifecycle.MutableLiveData
import app.menu.dispatch.sendRefreshSongList
import app.model.Song
import app.repository.SongRepository

suspend fun SongsViewModel.songsRemoveFromBlacklistAction(song: Song, result: MutableLiveData<Boolean>){
    SongRepository.setBlacklistStatus(fileId = song.fileId, sourceId = song.sourceId, isBlacklisted = false)
    sendRefreshSongList(getApplication())
    result.value = true
}
