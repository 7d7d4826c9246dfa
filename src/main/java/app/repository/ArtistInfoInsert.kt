package app.repository

/**
 * imageUrl is the only nullable field, since the cover list may be empty.
 */
class ArtistInfoInsert(
    private val resourceId: Long,
    private val name: String,
    private val realName: String,
    private val profile: String,
    private val imageUrl: String?
)
