package servers

import fi.iki.elonen.NanoHTTPD.Response.Status
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject

/**
 * Replacement for Box's Content API 2.0 (api.box.com/2.0 and upload.box.com/api/2.0), for
 * BoxSource through the Box SDK stand-in (stubs/com/box): the files of [root] are the user's Box,
 * its root the folder "0". Answers users/me, folders/ID and folders/ID/items (paged by offset and
 * limit, [pageSize] by default), files/ID (info with permissions, PUT rename, DELETE), files/ID/content
 * (download with ranges; POST on the upload host: a new version, multipart), files/ID/thumbnail
 * (none: audio has none) and events (stream_position=now, then the changes since a position). Ids
 * last as long as the server runs. A wrong token gets 401 with Box's WWW-Authenticate header.
 */
class BoxServer(root: File, token: String, val login: String, val pageSize: Int = 100) : CloudServer(root, token) {
    private val ids = LinkedHashMap<String, File>()
    private val events = ArrayList<JSONObject>()
    private val owner get() = JSONObject().put("type", "user").put("id", "11446498").put("name", "Ann Example").put("login", login)

    /** http://127.0.0.1:PORT/2.0 and http://127.0.0.1:PORT/api/2.0: the SDK's api_base_url and upload_base_url. */
    val apiUrl get() = "${url}2.0"
    val uploadUrl get() = "${url}api/2.0"

    /** The id of [file], given when first seen. */
    @Synchronized fun idOf(file: File): String = if (file == root) "0"
        else ids.entries.firstOrNull { it.value == file }?.key ?: (1000 + ids.size + 1).toString().also { ids[it] = file }

    private fun fileOf(id: String): File = if (id == "0") root else ids[id]?.takeIf { it.exists() } ?: throw NoSuchFileException(File(id))

    private fun time(ms: Long) = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+00:00'").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(ms))

    private fun item(file: File, status: String = "active"): JSONObject {
        val json = JSONObject().put("type", if (file.isDirectory) "folder" else "file").put("id", idOf(file)).put("etag", "0")
            .put("name", if (file == root) "All Files" else file.name).put("item_status", status).put("owned_by", owner)
            .put("size", file.length()).put("created_at", time(file.lastModified())).put("modified_at", time(file.lastModified()))
            .put("permissions", JSONObject().put("can_download", true).put("can_upload", true).put("can_rename", true)
                .put("can_delete", true).put("can_share", true))
        if (file != root) json.put("parent", JSONObject().put("type", "folder").put("id", idOf(file.parentFile!!)))
        return json
    }

    private fun event(type: String, file: File, status: String = "active") = events.add(JSONObject().put("type", "event")
        .put("event_id", "e${events.size + 1}").put("event_type", type).put("source", item(file, status)))

    override fun error(code: Int, message: String): JSONObject = JSONObject().put("type", "error").put("status", code)
        .put("code", if (code == 404) "not_found" else "internal_server_error").put("message", message)

    override fun refused(session: IHTTPSession): Response = newFixedLengthResponse(Status.UNAUTHORIZED, null, "").apply {
        addHeader("WWW-Authenticate", "Bearer realm=\"Service\", error=\"invalid_token\", error_description=\"The access token provided is invalid.\"")
    }

    @Synchronized override fun answer(session: IHTTPSession, body: ByteArray): Response {
        val path = session.uri.removePrefix("/api").removePrefix("/2.0/").split('/')
        val params = session.parms
        val method = session.method.name
        return when {
            path == listOf("users", "me") -> json(owner)
            path == listOf("events") -> events(params["stream_position"]!!)
            path[0] == "folders" && path.size == 3 -> fileOf(path[1]).listFiles()!!.sortedBy { it.name }.let { all ->
                val offset = params["offset"]?.toInt() ?: 0
                val limit = params["limit"]?.toInt() ?: pageSize
                json(JSONObject().put("total_count", all.size).put("offset", offset).put("limit", limit)
                    .put("entries", JSONArray(all.drop(offset).take(limit).map { item(it) })))
            }
            path[0] == "folders" -> json(item(fileOf(path[1]).takeIf { it.isDirectory } ?: throw NoSuchFileException(File(path[1]))))
            path[0] != "files" -> json(Status.BAD_REQUEST, error(400, "unknown call ${session.uri}"))
            else -> file(session, method, path, fileOf(path[1]).takeIf { it.isFile } ?: throw NoSuchFileException(File(path[1])), body)
        }
    }

    private fun file(session: IHTTPSession, method: String, path: List<String>, file: File, body: ByteArray): Response = when {
        path.getOrNull(2) == "thumbnail" -> json(Status.NOT_FOUND, error(404, "no thumbnail for ${file.name}"))
        path.getOrNull(2) == "content" && method == "POST" -> {
            // the multipart body's one part, between its headers and the closing boundary
            val boundary = "--" + session.headers["content-type"]!!.substringAfter("boundary=")
            val text = String(body, Charsets.ISO_8859_1)
            val start = text.indexOf("\r\n\r\n") + 4
            file.writeBytes(body.copyOfRange(start, text.lastIndexOf("\r\n$boundary")))
            event("ITEM_UPLOAD", file)
            json(JSONObject().put("total_count", 1).put("entries", JSONArray().put(item(file))))
        }
        path.getOrNull(2) == "content" -> media(file, session.headers["range"], "audio/mpeg")
        method == "PUT" -> {
            val to = File(file.parentFile, JSONObject(body.decodeToString()).getString("name"))
            if (to.exists() && to != file) json(Status.CONFLICT, JSONObject().put("type", "error").put("status", 409)
                .put("code", "item_name_in_use").put("message", "Item with the same name already exists"))
            else { val id = idOf(file); file.renameTo(to); ids[id] = to; event("ITEM_RENAME", to); json(item(to)) }
        }
        method == "DELETE" -> { event("ITEM_TRASH", file, "trashed"); file.delete(); newFixedLengthResponse(Status.NO_CONTENT, null, "") }
        else -> json(item(file))
    }

    /** Box's event stream: a position is the count of events so far. */
    private fun events(position: String): Response {
        val from = if (position == "now") events.size else position.toInt()
        return json(JSONObject().put("chunk_size", events.size - from).put("next_stream_position", events.size)
            .put("entries", JSONArray(events.drop(from))))
    }
}
