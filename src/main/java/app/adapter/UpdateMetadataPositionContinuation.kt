/*
 * Returns the index of the first adapter track that matchesSource pairs with name and artistName,
 * or -1 when none does.
 */
package app.adapter

import app.model.ArtworkSource

class UpdateMetadataPositionContinuation(
    private val adapter: SongAdapter,
    private val name: String,
    private val artistName: String
) {
    fun invoke(): Int =
        adapter.tracks.indexOfFirst { ArtworkSource.ArtworkSourceHelper.matchesSource(it, name, artistName) }
}
