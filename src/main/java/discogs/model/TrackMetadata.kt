/*
 * Parses an artist response into TrackMetadata and its list of images, kept in array order. It
 * uses plain optString, optInt and optLong, so every field is non-null and missing values become
 * "" or 0 rather than null.
 */
package discogs.model

import org.json.JSONObject

/**
 * A Discogs artist (/artists/{id}) as kept in the artist_info table.
 */
class TrackMetadata(
    val resourceId: Long,
    val name: String,
    val realName: String,
    val profile: String,
    val resourceUrl: String,
    val covers: List<TrackMetadataCover>,
) {
    /**
     * Each field is copied from one image object, with its "uri" stored as imageUrl.
     */
    class TrackMetadataCover(
        val type: String,
        val width: Int,
        val height: Int,
        val imageUrl: String,
        val resourceUrl: String,
        val uri150: String,
    )

    companion object {
        fun parse(json: JSONObject): TrackMetadata {
            val covers = ArrayList<TrackMetadataCover>()
            // A missing "images" array gives an empty covers list, but an element that is not an
            // object throws from getJSONObject.
            json.optJSONArray("images")?.let { a ->
                for (i in 0 until a.length()) {
                    val o = a.getJSONObject(i)
                    covers.add(
                        TrackMetadataCover(
                            o.optString("type"),
                            o.optInt("width"),
                            o.optInt("height"),
                            o.optString("uri"),
                            o.optString("resource_url"),
                            o.optString("uri150"),
                        )
                    )
                }
            }
            // A missing "id" gives resourceId 0, and missing texts give empty strings.
            return TrackMetadata(
                json.optLong("id"),
                json.optString("name"),
                json.optString("realname"),
                json.optString("profile"),
                json.optString("resource_url"),
                covers
            )
        }
    }
}
