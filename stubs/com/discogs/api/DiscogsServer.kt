// Replacement server for the Discogs API (api.discogs.com), which can't be had here: answers the
// calls that discogs/ makes (GET /database/search, /artists/{id}, /releases/{id}) from a catalogue
// that the run hands it, and the images that catalogue links to (/images/{name}), on 127.0.0.1.
// The app reaches it through the discogs_api_url preference.
package com.discogs.api

import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoHTTPD.IHTTPSession
import fi.iki.elonen.NanoHTTPD.Response
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayInputStream

/**
 * [artists] are Discogs artist objects (id, name, realname, profile, images); [releases] are
 * release objects (id, title, year, artists, images), each as /artists/{id} and /releases/{id} give
 * them; [images] are the pictures their "images" link to as $baseUrl/images/{name}.
 */
class DiscogsServer(private val artists: List<JSONObject>, private val releases: List<JSONObject>,
    private val images: Map<String, ByteArray> = emptyMap()) : NanoHTTPD("127.0.0.1", 0) {

    val baseUrl: String
        get() = "http://127.0.0.1:$listeningPort"

    override fun serve(session: IHTTPSession): Response {
        val path = session.uri.trimEnd('/')
        val params = session.parameters.mapValues { it.value.firstOrNull() }
        images[path.removePrefix("/images/")]?.takeIf { path.startsWith("/images/") }?.let {
            return newFixedLengthResponse(Response.Status.OK, "image/png", ByteArrayInputStream(it), it.size.toLong())
        }
        val body = when {
            path == "/database/search" -> search(params["q"].orEmpty(), params["type"],
                params["page"]?.toIntOrNull() ?: 1, params["per_page"]?.toIntOrNull() ?: 50)
            path.startsWith("/artists/") -> byId(artists, path.substringAfterLast('/'))
            path.startsWith("/releases/") -> byId(releases, path.substringAfterLast('/'))
            else -> null
        } ?: return newFixedLengthResponse(Response.Status.NOT_FOUND, "application/json",
            JSONObject().put("message", "The requested resource was not found.").toString())
        return newFixedLengthResponse(Response.Status.OK, "application/json", body.toString())
    }

    private fun byId(items: List<JSONObject>, id: String) = items.firstOrNull { it.optString("id") == id }

    /** Artists match on name, releases on "Artist - Title", word by word and case-insensitively, as Discogs lists them. */
    private fun search(query: String, type: String?, page: Int, perPage: Int): JSONObject {
        val hits = ArrayList<JSONObject>()
        if (type == null || type == "artist") {
            artists.forEach { hits += hit(it, "artist", it.optString("name")) }
        }
        if (type == null || type == "release") {
            releases.forEach { r ->
                val artist = r.optJSONArray("artists")?.optJSONObject(0)?.optString("name")
                hits += hit(r, "release", listOfNotNull(artist, r.optString("title")).joinToString(" - "))
            }
        }
        // every word of the query, in any order ("Hits Ann" finds "Ann - Hits"); exact matches first, as Discogs ranks them
        val words = query.split(' ').filter { it.isNotBlank() }
        val found = hits.filter { hit -> words.all { hit.getString("title").contains(it, ignoreCase = true) } }
            .sortedByDescending { it.getString("title").equals(query, ignoreCase = true) }
        val pages = maxOf(1, (found.size + perPage - 1) / perPage)
        return JSONObject()
            .put("pagination", JSONObject().put("page", page).put("pages", pages).put("per_page", perPage)
                .put("items", found.size).put("urls", JSONObject()))
            .put("results", JSONArray(found.drop((page - 1) * perPage).take(perPage)))
    }

    private fun hit(item: JSONObject, type: String, title: String): JSONObject {
        val image = item.optJSONArray("images")?.optJSONObject(0)
        return JSONObject().put("id", item.getLong("id")).put("type", type).put("title", title)
            .put("year", item.opt("year")).put("resource_url", "$baseUrl/${type}s/${item.getLong("id")}")
            .put("thumb", image?.optString("uri150") ?: "").put("cover_image", image?.optString("uri") ?: "")
    }
}
