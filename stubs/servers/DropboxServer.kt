/*
 * Serves Dropbox calls from the tree under root, matching paths case-insensitively as Dropbox
 * does, with sequential ids and readable cursors in place of Dropbox's opaque ones.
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
 * Replacement for Dropbox's API v2 hosts (api, content, and the OAuth token call), for
 * DropboxSource through dropbox-core-sdk: the files of [root] are the account's Dropbox. Answers
 * oauth2/token (code and refresh grants, handing out [token]), users/get_current_account,
 * files/list_folder (recursive, paged by [pageSize]) and list_folder/continue (pages, then changes
 * since the cursor), get_metadata, get_temporary_link, download (with ranges), upload, move_v2,
 * delete_v2, list_revisions and get_thumbnail (none: audio has no thumbnail). The SDK always
 * calls https://HOST/; DropboxSource's requestor sends those calls here when the setting names it.
 */
class DropboxServer(root: File, token: String, val email: String, val pageSize: Int = 100) : CloudServer(root, token) {
    private val ids = LinkedHashMap<String, File>()
    private val changes = ArrayList<Pair<File, Boolean>>()
    private var refreshToken: String? = "refresh-$token"

    /** The user withdraws the app's access: its token is refused and no new one is handed out. */
    fun revoke() { refreshToken = null; token = "revoked-$token" }

    /**
     * Dropbox's sign-in page at [page] (www.dropbox.com/1/connect, opened in the browser) once the
     * user allows access: the address it sends the browser back to, with a code for oauth2/token.
     */
    fun authorize(page: String): String {
        val query = java.net.URI(page).query.split('&').associate { it.substringBefore('=') to it.substringAfter('=') }
        return "db-${query["k"]}://1/connect?oauth_token=granted-code&oauth_token_secret=oauth2code:&uid=12345&state=${query["state"]}"
    }

    @Synchronized fun idOf(file: File): String =
        ids.entries.firstOrNull { it.value == file }?.key ?: "id:a4ayc_80_OEAAAAAAAA${ids.size + 1}".also { ids[it] = file }

    private fun path(file: File) = "/" + file.relativeTo(root).invariantSeparatorsPath

    private fun fileOf(path: String): File = if (path.startsWith("id:")) ids[path]?.takeIf { it.exists() } ?: throw NoSuchFileException(File(path))
        else path.split('/').filter { it.isNotEmpty() }.fold(root) { dir, name ->
            dir.listFiles()?.firstOrNull { it.name.equals(name, true) } ?: File(dir, name) }

    private fun time(ms: Long) = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(ms))

    private fun metadata(file: File): JSONObject {
        if (!file.exists()) throw NoSuchFileException(file)
        val json = JSONObject().put(".tag", if (file.isDirectory) "folder" else "file").put("name", file.name).put("id", idOf(file))
            .put("path_lower", path(file).lowercase()).put("path_display", path(file))
        if (file.isFile) json.put("size", file.length()).put("rev", "%015x".format(file.lastModified()))
            .put("client_modified", time(file.lastModified())).put("server_modified", time(file.lastModified()))
        return json
    }

    private fun deleted(file: File) = JSONObject().put(".tag", "deleted").put("name", file.name)
        .put("path_lower", path(file).lowercase()).put("path_display", path(file))

    override fun isOpen(session: IHTTPSession) = session.uri == "/oauth2/token" || session.uri.startsWith("/temp/")

    override fun refused(session: IHTTPSession): Response = json(Status.UNAUTHORIZED,
        JSONObject().put("error_summary", "invalid_access_token/").put("error", JSONObject().put(".tag", "invalid_access_token")))

    private fun routeError(tag: String, inner: String) = json(Status.CONFLICT, JSONObject().put("error_summary", "$tag/$inner/")
        .put("error", JSONObject().put(".tag", tag).put(tag, JSONObject().put(".tag", inner))))

    @Synchronized override fun answer(session: IHTTPSession, body: ByteArray): Response {
        val text = body.decodeToString()
        val arg = JSONObject(session.headers["dropbox-api-arg"] ?: text.takeIf { it.startsWith("{") } ?: "{}")
        return try { route(session, arg, body) } catch (e: NoSuchFileException) { routeError("path", "not_found") }
    }

    private fun route(session: IHTTPSession, arg: JSONObject, body: ByteArray): Response = when (session.uri) {
        "/oauth2/token" -> {
            val form = body.decodeToString().split('&').associate { it.substringBefore('=') to java.net.URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            // Any authorization code is accepted, where Dropbox checks it against the app; once
            // revoke has run, every grant fails, and the token handed out never expires despite
            // expires_in.
            if (form["grant_type"] == "refresh_token" && form["refresh_token"] != refreshToken || refreshToken == null)
                json(Status.BAD_REQUEST, JSONObject().put("error", "invalid_grant").put("error_description", "refresh token is invalid or revoked"))
            else json(JSONObject().put("access_token", token).put("token_type", "bearer").put("expires_in", 14400)
                .put("refresh_token", refreshToken).put("uid", "12345").put("account_id", "dbid:AAH4f99T0taONIb-OurWxbNQ6ywGRopQngc")
                .put("scope", "account_info.read files.content.read files.content.write files.metadata.read files.metadata.write"))
        }
        "/2/users/get_current_account" -> json(JSONObject().put("account_id", "dbid:AAH4f99T0taONIb-OurWxbNQ6ywGRopQngc")
            .put("name", JSONObject().put("given_name", "Ann").put("surname", "Example").put("familiar_name", "Ann")
                .put("display_name", "Ann Example").put("abbreviated_name", "AE"))
            .put("email", email).put("email_verified", true).put("disabled", false).put("locale", "en")
            .put("referral_link", "https://db.tt/ZITNuhtI").put("is_paired", false).put("account_type", JSONObject().put(".tag", "basic"))
            .put("root_info", JSONObject().put(".tag", "user").put("root_namespace_id", "3235641").put("home_namespace_id", "3235641")))
        "/2/files/list_folder" -> page(root.walkTopDown().filter { it != root }.sortedBy { it.path }.toList(), 0)
        "/2/files/list_folder/continue" -> arg.getString("cursor").let { cursor ->
            if (cursor.startsWith("o")) page(root.walkTopDown().filter { it != root }.sortedBy { it.path }.toList(), cursor.drop(1).toInt())
            else json(JSONObject().put("entries", JSONArray(changes.drop(cursor.drop(1).toInt()).map { (file, gone) -> if (gone) deleted(file) else metadata(file) }))
                .put("cursor", "c${changes.size}").put("has_more", false))
        }
        "/2/files/get_metadata" -> json(metadata(fileOf(arg.getString("path"))))
        "/2/files/get_temporary_link" -> fileOf(arg.getString("path")).let { json(JSONObject().put("metadata", metadata(it)).put("link", "${url}temp/${idOf(it)}")) }
        "/2/files/download" -> fileOf(arg.getString("path")).let { media(it, session.headers["range"]).apply { addHeader("Dropbox-API-Result", metadata(it).toString()) } }
        "/2/files/upload" -> fileOf(arg.getString("path")).let { it.parentFile!!.mkdirs(); it.writeBytes(body); changes.add(it to false); json(metadata(it)) }
        "/2/files/move_v2" -> {
            val from = fileOf(arg.getString("from_path"))
            val id = idOf(from)
            // A move that only changes letter case resolves to_path to the source itself, so the
            // rename leaves the name as it was; Dropbox applies such renames.
            val to = fileOf(arg.getString("to_path"))
            if (!from.exists()) throw NoSuchFileException(from)
            // Dropbox's to/conflict error also names the kind of item in the way, which this one
            // leaves out.
            if (to.exists() && to != from) routeError("to", "conflict") else {
                from.renameTo(to); ids[id] = to; changes.add(from to true); changes.add(to to false)
                json(JSONObject().put("metadata", metadata(to)))
            }
        }
        "/2/files/delete_v2" -> fileOf(arg.getString("path")).let { val gone = metadata(it); it.deleteRecursively(); changes.add(it to true); json(JSONObject().put("metadata", gone)) }
        "/2/files/list_revisions" -> json(JSONObject().put("is_deleted", !fileOf(arg.getString("path")).exists()).put("entries", JSONArray()))
        "/2/files/get_thumbnail" -> routeError("path", "unsupported_extension").also { fileOf(arg.getString("path")) }
        else -> if (session.uri.startsWith("/temp/")) media(fileOf(session.uri.removePrefix("/temp/")), session.headers["range"])
            else json(Status.BAD_REQUEST, JSONObject().put("error_summary", "unknown call ${session.uri}"))
    }

    /**
     * Pages always hold at most pageSize entries; the limit argument Dropbox honours, and the path
     * and recursive arguments of list_folder, are ignored, so every call walks the whole tree.
     */
    private fun page(all: List<File>, from: Int): Response {
        val more = from + pageSize < all.size
        return json(JSONObject().put("entries", JSONArray(all.drop(from).take(pageSize).map { metadata(it) }))
            .put("cursor", if (more) "o${from + pageSize}" else "c${changes.size}").put("has_more", more))
    }
}
