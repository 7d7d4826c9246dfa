package discogs.model

import org.json.JSONObject

/**
 * A Discogs release (/releases/{id}): the fields the import dialog offers.
 */
class ReleaseMetadata(
    val title: String?,
    val artists: List<Artist>,
    val date: String?,
    val genres: List<String>,
    val label: String?,
    /** The release's first image (its cover), as Discogs serves it. */
    val coverUrl: String?,
) {
    class Artist(val id: Long, val name: String?)

    companion object {
        fun parse(json: JSONObject): ReleaseMetadata {
            val artists = ArrayList<Artist>()
            json.optJSONArray("artists")?.let { a ->
                for (i in 0 until a.length()) {
                    val o = a.getJSONObject(i)
                    artists.add(Artist(o.optLong("id"), o.optStringOrNull("name")))
                }
            }
            val genres = ArrayList<String>()
            json.optJSONArray("genres")?.let { g ->
                for (i in 0 until g.length()) genres.add(g.getString(i))
            }
            // "released" is a full date when known; "year" is the fallback
            val date = json.optStringOrNull("released")
                ?: json.optInt("year").takeIf { it > 0 }?.toString()
            val label = json.optJSONArray("labels")?.optJSONObject(0)?.optStringOrNull("name")
            val cover = json.optJSONArray("images")?.optJSONObject(0)?.optStringOrNull("uri")
            return ReleaseMetadata(json.optStringOrNull("title"), artists, date, genres, label, cover)
        }
    }
}
