package servers

import fi.iki.elonen.NanoHTTPD.Response.Status
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject

/**
 * Replacement for Microsoft Graph's OneDrive calls (graph.microsoft.com/v1.0), for OneDriveSource:
 * the files of [root] are the signed-in user's drive. Answers me, me/drive/root, root/delta (the
 * whole tree in pages of [pageSize] with @odata.nextLink, then @odata.deltaLink, whose token gives
 * the changes since), items/{id} (with select), its content (a 302 to a pre-authenticated download
 * address, with ranges), PUT content, PATCH name, DELETE (a tombstone for the item and each item
 * in it) and thumbnails (none: audio has none).
 * As in Graph, delta's parentReference carries no path. The source's setting is [graphUrl].
 */
class OneDriveServer(root: File, token: String, val email: String, val pageSize: Int = 100) : CloudServer(root, token) {
    private val driveId = "5d3f8a1b2c4e6f70"
    private val ids = LinkedHashMap<String, File>()
    /** Changed item ids in order; a deleted one with its tombstone. */
    private val changes = ArrayList<Pair<String, JSONObject?>>()

    val graphUrl: String get() = "${url}v1.0"

    @Synchronized fun idOf(file: File): String = if (file == root) "${driveId.uppercase()}!101"
        else ids.entries.firstOrNull { it.value == file }?.key ?: "${driveId.uppercase()}!${ids.size + 102}".also { ids[it] = file }

    private fun fileOf(id: String): File = (if (id == idOf(root)) root else ids[id])?.takeIf { it.exists() } ?: throw NoSuchFileException(File(id))

    private fun time(ms: Long) = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(ms))

    private fun mime(name: String) = when (name.substringAfterLast('.').lowercase()) {
        "mp3" -> "audio/mpeg"; "wav" -> "audio/wav"; "flac" -> "audio/flac"; "m4a" -> "audio/mp4"; "txt" -> "text/plain"
        else -> "application/octet-stream"
    }

    /** A driveItem; [inDelta] leaves out parentReference.path, as Graph's delta does. */
    private fun item(file: File, inDelta: Boolean = false): JSONObject {
        val user = JSONObject().put("user", JSONObject().put("displayName", "Ann Example").put("id", driveId))
        val json = JSONObject().put("id", idOf(file)).put("name", if (file == root) "root" else file.name)
            .put("size", file.walkTopDown().filter { it.isFile }.sumOf { it.length() })
            .put("createdDateTime", time(file.lastModified())).put("lastModifiedDateTime", time(file.lastModified()))
            .put("eTag", "\"{${idOf(file)}},${file.lastModified()}\"").put("createdBy", user).put("lastModifiedBy", user)
        val parent = JSONObject().put("driveId", driveId).put("driveType", "personal")
        if (file != root) parent.put("id", idOf(file.parentFile!!))
        if (file != root && !inDelta) parent.put("path", "/drive/root:" + ("/" + file.parentFile!!.relativeTo(root).invariantSeparatorsPath).trimEnd('/'))
        json.put("parentReference", parent)
        if (file == root) json.put("root", JSONObject())
        if (file.isDirectory) json.put("folder", JSONObject().put("childCount", file.list()!!.size))
        else json.put("file", JSONObject().put("mimeType", mime(file.name)).put("hashes", JSONObject()))
        return json
    }

    override fun isOpen(session: IHTTPSession) = session.uri.startsWith("/download/")

    override fun refused(session: IHTTPSession): Response = json(Status.UNAUTHORIZED, error("InvalidAuthenticationToken", "Access token validation failure."))
        .apply { addHeader("WWW-Authenticate", "Bearer realm=\"\", error=\"invalid_token\"") }

    override fun error(code: Int, message: String): JSONObject =
        error(when (code) { 404 -> "itemNotFound"; 400 -> "invalidRequest"; else -> "generalException" }, message)

    private fun error(code: String, message: String) = JSONObject().put("error", JSONObject().put("code", code).put("message", message)
        .put("innerError", JSONObject().put("date", time(System.currentTimeMillis())).put("request-id", "00000000-0000-0000-0000-000000000000")))

    @Synchronized override fun answer(session: IHTTPSession, body: ByteArray): Response {
        val path = session.uri.removePrefix("/v1.0")
        val method = session.method.name
        val id = path.substringAfter("/me/drive/items/", "").substringBefore('/')
        val part = path.substringAfter("/me/drive/items/$id", "")
        return when {
            path == "/me" -> json(JSONObject().put("@odata.context", "$graphUrl/\$metadata#users/\$entity").put("id", driveId)
                .put("displayName", "Ann Example").put("givenName", "Ann").put("surname", "Example").put("mail", email).put("userPrincipalName", email))
            path == "/me/drive/root" -> json(select(item(root), session.parms["select"]))
            path == "/me/drive/root/delta" -> delta(session.parms["token"])
            path.startsWith("/download/") -> media(fileOf(path.removePrefix("/download/")), session.headers["range"], mime(fileOf(path.removePrefix("/download/")).name))
            id.isEmpty() -> json(Status.BAD_REQUEST, error(400, "Invalid request: $method $path"))
            method == "GET" && part == "" -> json(select(item(fileOf(id)), session.parms["select"]))
            method == "GET" && part == "/content" -> fileOf(id).let { newFixedLengthResponse(Status.FOUND, "text/plain", "")
                .apply { addHeader("Location", "${url}download/$id") } }
            method == "GET" && part.startsWith("/thumbnails/") -> fileOf(id).let { json(Status.NOT_FOUND, error("itemNotFound", "Item not found")) }
            method == "PUT" && part == "/content" -> fileOf(id).let { it.writeBytes(body); changes.add(id to null); json(item(it)) }
            method == "PATCH" && part == "" -> rename(fileOf(id), JSONObject(body.decodeToString()).getString("name"))
            method == "DELETE" && part == "" -> fileOf(id).let { file ->
                // As in Graph, the delta gives a tombstone for the item and for each item in it.
                file.walkBottomUp().forEach {
                    val tombstone = JSONObject().put("id", idOf(it)).put("deleted", JSONObject().put("state", "deleted"))
                        .put("parentReference", JSONObject().put("driveId", driveId).put("driveType", "personal").put("id", idOf(it.parentFile!!)))
                    if (it.isDirectory) tombstone.put("folder", JSONObject())
                    changes.add(idOf(it) to tombstone)
                }
                file.deleteRecursively()
                newFixedLengthResponse(Status.NO_CONTENT, null, "")
            }
            else -> json(Status.BAD_REQUEST, error(400, "Invalid request: $method $path"))
        }
    }

    private fun select(item: JSONObject, select: String?) =
        select?.split(',')?.let { JSONObject(item, it.filter { name -> item.has(name) }.toTypedArray()) } ?: item

    private fun rename(file: File, name: String): Response {
        val target = File(file.parentFile, name)
        if (target.exists() && target != file) return json(Status.CONFLICT, error("nameAlreadyExists", "The specified item name already exists."))
        val id = idOf(file)
        file.renameTo(target); ids[id] = target; changes.add(id to null)
        return json(item(target))
    }

    /** Token "oN": the tree from its Nth item; "cN": the changes from the Nth on. */
    private fun delta(token: String?): Response {
        val page = JSONObject().put("@odata.context", "$graphUrl/\$metadata#Collection(driveItem)")
        if (token != null && token.startsWith("c")) {
            val changed = changes.drop(token.drop(1).toInt()).associate { it }
            page.put("value", JSONArray(changed.mapNotNull { (id, tombstone) -> tombstone ?: ids[id]?.takeIf { it.exists() }?.let { item(it, true) } }))
            return json(page.put("@odata.deltaLink", "$graphUrl/me/drive/root/delta?token=c${changes.size}"))
        }
        val all = root.walkTopDown().sortedBy { it.path }.toList()
        val from = token?.drop(1)?.toInt() ?: 0
        page.put("value", JSONArray(all.drop(from).take(pageSize).map { item(it, true) }))
        return json(if (from + pageSize < all.size) page.put("@odata.nextLink", "$graphUrl/me/drive/root/delta?token=o${from + pageSize}")
            else page.put("@odata.deltaLink", "$graphUrl/me/drive/root/delta?token=c${changes.size}"))
    }
}
