package app.repository

import discogs.model.TrackMetadata
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ArtistInfoInserter(private val artistInfo: TrackMetadata, private val artistName: String) {
    suspend fun insert(): Long {
        val resourceId = artistInfo.resourceId
        val name = artistName
        val realName = artistInfo.realName
        val profile = artistInfo.profile
        // Only the first cover's image URL is kept. With no covers it is null.
        val imageUrl = artistInfo.covers.firstOrNull()?.imageUrl

        // The row is written on Dispatchers.IO; the new row id is returned, or -1 on failure.
        return withContext(Dispatchers.IO) {
            ArtistInfoInsert(resourceId, name, realName, profile, imageUrl)()
        }
    }
}
