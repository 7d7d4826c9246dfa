/*
 * Turns a search response into one page of hits plus its pagination. parse reads fields with opt
 * calls, so missing keys become 0, null or an empty list instead of throwing. Each element of
 * "results" must still be an object, or getJSONObject throws.
 */
package discogs.model

import org.json.JSONObject

/**
 * One page of a Discogs database search (/database/search).
 */
class ArtistSearchResult(val pagination: Pagination, val items: List<ArtistInfo>) {

    class Pagination(val page: Int, val pages: Int, val perPage: Int, val itemCount: Int, val urls: Urls) {
        class Urls(val next: String?, val last: String?)
    }

    /**
     * One search hit; type is "release", "artist", "master" or "label".
     */
    class ArtistInfo(val id: Long, val type: String?, val name: String?, val imageUrl: String?)

    companion object {
        fun parse(json: JSONObject): ArtistSearchResult {
            val p = json.optJSONObject("pagination")
            val urls = p?.optJSONObject("urls")
            // If the "pagination" object is missing, every count is 0 and both urls are null.
            val pagination = Pagination(
                p?.optInt("page") ?: 0,
                p?.optInt("pages") ?: 0,
                p?.optInt("per_page") ?: 0,
                p?.optInt("items") ?: 0,
                Pagination.Urls(urls?.optStringOrNull("next"), urls?.optStringOrNull("last"))
            )
            val results = json.optJSONArray("results")
            val items = ArrayList<ArtistInfo>()
            if (results != null) {
                for (i in 0 until results.length()) {
                    val r = results.getJSONObject(i)
                    // The hit's name comes from "title". The image falls back to "thumb" only when
                    // "cover_image" is absent or JSON null; an empty string is kept as it is.
                    items.add(
                        ArtistInfo(
                            r.optLong("id"),
                            r.optStringOrNull("type"),
                            r.optStringOrNull("title"),
                            r.optStringOrNull("cover_image") ?: r.optStringOrNull("thumb")
                        )
                    )
                }
            }
            return ArtistSearchResult(pagination, items)
        }
    }
}

/**
 * Checking has and isNull first turns both an absent key and a JSON null into null, where
 * optString alone would give back a string.
 */
internal fun JSONObject.optStringOrNull(name: String): String? =
    if (has(name) && !isNull(name)) optString(name) else null
