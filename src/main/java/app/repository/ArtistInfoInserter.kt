package app.repository

import metadata.TrackMetadata
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ArtistInfoInserter(private val artistInfo: TrackMetadata, private val artistName: String) {
    suspend fun insert(): Any {
        val resourceId = artistInfo.resourceId
        val name = artistName
        val realName = artistInfo.realName
        val profile = artistInfo.profile
        // Only the first cover's image URL is kept. With no covers it is null.
        val imageUrl = artistInfo.covers.firstOrNull()?.imageUrl

        // The object is built on Dispatchers.IO, and the ArtistInfoInsert itself is returned.
        return withContext(Dispatchers.IO) {
            ArtistInfoInsert(resourceId, name, realName, profile, imageUrl)
        }
    }
}
