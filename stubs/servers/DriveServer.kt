/*
 * Serves Drive calls from the tree under root, with counters and list offsets where Drive gives
 * opaque ids and tokens.
 */
package servers

import fi.iki.elonen.NanoHTTPD.Response.Status
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject

/**
 * Replacement for Google Drive's API v3 (www.googleapis.com), for GoogleDriveSource and the
 * backup: the files of [root] are the user's Drive (its folder "appDataFolder" the app-data
 * space). Answers files list (spaces, q "name contains '...'", pageToken), get (metadata and
 * alt=media with ranges), update and create (metadata, or media through a resumable upload),
 * delete, changes/startPageToken and changes list. Ids last as long as the server runs.
 */
class DriveServer(root: File, token: String, val email: String, val pageSize: Int = 100) : CloudServer(root, token) {
    private val appData = File(root, "appDataFolder")
    private val ids = LinkedHashMap<String, File>()
    private val changes = ArrayList<Pair<String, Boolean>>()
    private val uploads = HashMap<String, JSONObject>()

    /** The id of [file], given when first seen. */
    @Synchronized fun idOf(file: File): String = when (file) {
        // Top-level files list "root" as their parent here, where Drive returns the real id of My
        // Drive instead.
        root -> "root"
        appData -> "appDataFolder"
        else -> ids.entries.firstOrNull { it.value == file }?.key ?: "f${ids.size + 1}".also { ids[it] = file }
    }

    private fun fileOf(id: String): File = when (id) {
        "root" -> root
        "appDataFolder" -> appData
        else -> ids[id]?.takeIf { it.exists() } ?: throw NoSuchFileException(File(id))
    }

    private fun resource(file: File) = JSONObject().put("kind", "drive#file").put("id", idOf(file)).put("name", file.name)
        .put("mimeType", if (file.isDirectory) "application/vnd.google-apps.folder" else mime(file.name))
        .put("parents", JSONArray().put(idOf(file.parentFile!!)))
        .put("size", file.length().toString()).put("trashed", false).put("ownedByMe", true)
        .put("modifiedTime", time(file.lastModified())).put("createdTime", time(file.lastModified()))
        .put("owners", JSONArray().put(JSONObject().put("displayName", email.substringBefore('@')).put("emailAddress", email)))
        .put("capabilities", JSONObject().put("canRename", true).put("canDelete", true).put("canModifyContent", true).put("canShare", true))

    private fun mime(name: String) = when (name.substringAfterLast('.').lowercase()) {
        "mp3" -> "audio/mpeg"; "wav" -> "audio/wav"; "flac" -> "audio/flac"; "m4a" -> "audio/mp4"; "zip" -> "application/zip"
        else -> "application/octet-stream"
    }

    private fun time(ms: Long) = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(ms))

    @Synchronized override fun answer(session: IHTTPSession, body: ByteArray): Response {
        val path = session.uri.removePrefix("/")
        val method = session.headers["x-http-method-override"] ?: session.method.name
        val params = session.parms
        val id = path.substringAfter("files/", "").takeIf { it.isNotEmpty() && '/' !in it }
        return when {
            path == "drive/v3/changes/startPageToken" -> json(JSONObject().put("startPageToken", changes.size.toString()))
            path == "drive/v3/changes" -> changeList(params["pageToken"]!!.toInt())
            path == "drive/v3/files" && method == "GET" -> list(params)
            path.startsWith("upload/") && method == "PUT" -> finishUpload(params["upload_id"]!!, body)
            path.startsWith("upload/") -> startUpload(id, JSONObject(body.decodeToString().ifEmpty { "{}" }))
            // A metadata-only POST to drive/v3/files, which Drive accepts (for folders too), gets
            // 400 here.
            id == null -> json(Status.BAD_REQUEST, error(400, "unknown call $method $path"))
            method == "GET" && params["alt"] == "media" -> media(fileOf(id), session.headers["range"])
            method == "GET" -> json(resource(fileOf(id)))
            method == "PATCH" -> json(resource(patch(fileOf(id), JSONObject(body.decodeToString()), null)))
            method == "DELETE" -> fileOf(id).let { it.deleteRecursively(); changed(id, true); newFixedLengthResponse(Status.NO_CONTENT, null, "") }
            else -> json(Status.BAD_REQUEST, error(400, "unknown call $method $path"))
        }
    }

    private fun list(params: Map<String, String>): Response {
        val space = if (params["spaces"] == "appDataFolder") appData else root
        // Only a name contains term counts, and it matches any substring; Drive honours every q
        // term and matches names by prefix.
        val contains = params["q"]?.let { Regex("name contains '(.*)'").find(it)?.groupValues?.get(1) }
        val all = space.walkTopDown().onEnter { space == appData || it != appData }.filter { it != space }
            .filter { contains == null || contains in it.name }.sortedBy { it.path }.toList()
        val from = params["pageToken"]?.toInt() ?: 0
        val size = params["pageSize"]?.toInt() ?: pageSize
        val page = JSONObject().put("files", JSONArray(all.drop(from).take(size).map { resource(it) }))
        if (from + size < all.size) page.put("nextPageToken", (from + size).toString())
        return json(page)
    }

    private fun changeList(from: Int): Response = json(JSONObject().put("newStartPageToken", changes.size.toString())
        .put("changes", JSONArray(changes.drop(from).map { (id, removed) ->
            val change = JSONObject().put("fileId", id).put("removed", removed)
            if (!removed) change.put("file", resource(fileOf(id)))
            change
        })))

    private fun changed(id: String, removed: Boolean) = changes.add(id to removed)

    /** Renames or moves [file] as [metadata] says and writes [content] when given. */
    private fun patch(file: File, metadata: JSONObject, content: ByteArray?): File {
        // Moves come from a parents array in the body, which Drive v3 refuses on update in favour
        // of addParents and removeParents.
        val parent = metadata.optJSONArray("parents")?.let { fileOf(it.getString(0)) } ?: file.parentFile!!
        val target = File(parent, metadata.optString("name", file.name))
        val id = if (file.exists()) idOf(file) else null
        if (file.exists() && target != file) { file.renameTo(target); if (id != null) ids[id] = target }
        if (content != null) { parent.mkdirs(); target.writeBytes(content) }
        changed(idOf(target), false)
        return target
    }

    private fun startUpload(id: String?, metadata: JSONObject): Response {
        val uploadId = "u${uploads.size + 1}"
        uploads[uploadId] = metadata.put("\u0000id", id ?: "")
        return newFixedLengthResponse(Status.OK, "application/json", "")
            .also { it.addHeader("Location", "${url}upload/drive/v3/files?uploadType=resumable&upload_id=$uploadId") }
    }

    private fun finishUpload(uploadId: String, content: ByteArray): Response {
        val metadata = uploads.remove(uploadId)!!
        val id = metadata.remove("\u0000id") as String
        // A new file whose name is taken overwrites that file here; Drive keeps both.
        val file = if (id.isEmpty()) File(root, metadata.getString("name")) else fileOf(id)
        return json(resource(patch(file, metadata, content)))
    }
}
