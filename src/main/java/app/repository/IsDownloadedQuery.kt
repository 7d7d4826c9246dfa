/*
 * Asks SongRepository.isDownloaded about the song's fileId and sourceId; the let calls only pass
 * these through.
 */
package app.repository

import app.model.ArtworkSource

internal class IsDownloadedQuery(
    private val song: ArtworkSource
) {
    suspend operator fun invoke(
    ): Boolean {
        return song.fileId.let {
            song.sourceId.let { it1 ->
                SongRepository.isDownloaded(
                    it,
                    it1
                )
            }
        }
    }
}
