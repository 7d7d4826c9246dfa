package servers

import fi.iki.elonen.NanoHTTPD.Response.Status
import java.io.File
import java.io.RandomAccessFile
import java.net.URLDecoder
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import org.jaudiotagger.audio.AudioFileIO
import org.jaudiotagger.tag.FieldKey
import org.json.JSONArray
import org.json.JSONObject

/**
 * Replacement for pCloud's API hosts (api.pcloud.com, eapi.pcloud.com) and content hosts, for
 * PCloud through the served java-core SDK and its own calls: the files of [root] are the account's
 * drive, folder 0 its root. Answers userinfo, listfolder (one folder, or recursive), stat, diff
 * (the events since a diffid), getfilelink and the download it links to (with ranges), getthumblink
 * and the thumbnail (the cover art in the file's tag, as pCloud shows it), file_open, file_write
 * and file_close, renamefile and deletefile, in pCloud's shapes: HTTP 200 and "result" 0, or
 * pCloud's error number and "error" (a wrong token: 2094). The token comes as a bearer header (the
 * SDK) or the access_token parameter (PCloud's own calls). Dates are pCloud's text, or seconds when
 * the call asks for timeformat=timestamp (the SDK asks in a cookie). Audio files carry their tags
 * (title, artist, album, genre, trackno) as pCloud's metadata does.
 */
class PCloudServer(root: File, token: String, val email: String) : CloudServer(root, token) {
    private val ids = linkedMapOf(0L to root)
    private val events = ArrayList<JSONObject>()
    private val open = HashMap<Int, Pair<File, Long>>()
    private var recursive = false

    @Synchronized fun idOf(file: File): Long = ids.entries.firstOrNull { it.value == file }?.key ?: ids.size.toLong().also { ids[it] = file }

    private fun fileOf(id: String?): File = ids[id?.toLong()]?.takeIf { it.exists() } ?: throw NoSuchFileException(File("$id"))

    private fun ok() = JSONObject().put("result", 0)

    override fun error(code: Int, message: String): JSONObject = JSONObject().put("result", code).put("error", message)

    override fun isOpen(session: IHTTPSession) =
        session.parms["access_token"] == token || session.uri.startsWith("/dl/") || session.uri.startsWith("/thumb/")

    override fun refused(session: IHTTPSession): Response = json(if (session.parms["access_token"] == null &&
        session.headers["authorization"] == null) error(1000, "Log in required.") else error(2094, "Invalid 'access_token' provided."))

    private fun tag(file: File) = try { AudioFileIO.read(file).tag } catch (e: Exception) { null }

    private fun type(file: File) = when (file.extension.lowercase()) {
        "mp3" -> "audio/mpeg"; "m4a" -> "audio/mp4"; "flac" -> "audio/flac"; "ogg" -> "audio/ogg"; "wav" -> "audio/wav"
        else -> java.net.URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
    }

    /** Dates are left in ms here; [dates] writes them as the call asks. */
    private fun metadata(file: File, contents: Boolean = false): JSONObject {
        if (!file.exists()) throw NoSuchFileException(file)
        val id = idOf(file)
        val json = JSONObject().put("name", if (file == root) "/" else file.name).put("isfolder", file.isDirectory)
            .put("created", file.lastModified()).put("modified", file.lastModified()).put("ismine", true).put("isshared", false)
            .put("canread", true).put("canmodify", true).put("candelete", true)
        if (file != root) json.put("parentfolderid", idOf(file.parentFile!!))
        if (file.isDirectory) {
            json.put("id", "d$id").put("folderid", id).put("icon", "folder").put("thumb", false)
            if (contents) json.put("contents", JSONArray(file.listFiles()!!.sorted().map { metadata(it, contents && it.isDirectory && recursive) }))
        } else {
            val tag = type(file).takeIf { it.startsWith("audio") }?.let { tag(file) }
            json.put("id", "f$id").put("fileid", id).put("size", file.length()).put("contenttype", type(file))
                .put("category", if (tag != null) 3 else 0).put("thumb", tag?.firstArtwork != null)
            if (tag != null) for ((key, field) in TAGS) tag.getFirst(field).takeIf { it.isNotEmpty() }?.let { json.put(key, it) }
        }
        return json
    }

    private fun event(name: String, metadata: JSONObject) { events.add(JSONObject().put("event", name).put("diffid", events.size + 1).put("time", System.currentTimeMillis()).put("metadata", metadata)) }

    /** Query parameters and a form body's fields. */
    private fun params(session: IHTTPSession, body: ByteArray): Map<String, String> = session.parms +
        if (session.headers["content-type"]?.startsWith("application/x-www-form-urlencoded") != true) emptyMap()
        else body.decodeToString().split('&').filter { it.isNotEmpty() }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    /** The data of a call's body: the first part's, when it comes as multipart. */
    private fun data(session: IHTTPSession, body: ByteArray): ByteArray {
        val boundary = session.headers["content-type"]?.takeIf { it.startsWith("multipart/") }?.substringAfter("boundary=") ?: return body
        val text = String(body, Charsets.ISO_8859_1)
        val start = text.indexOf("\r\n\r\n", text.indexOf("--$boundary")) + 4
        return body.copyOfRange(start, text.indexOf("\r\n--$boundary", start))
    }

    @Synchronized override fun answer(session: IHTTPSession, body: ByteArray): Response {
        val p = params(session, body)
        val stamps = p["timeformat"] == "timestamp" || session.headers["cookie"]?.contains("timeformat=timestamp") == true
        recursive = p["recursive"] == "1"
        val out = try { route(session, p, body) } catch (e: NoSuchFileException) { error(2009, "File not found.") }
        return if (out is Response) out else json(dates(JSONObject(out.toString()), stamps) as JSONObject)
    }

    private fun route(session: IHTTPSession, p: Map<String, String>, body: ByteArray): Any = when (val call = session.uri.removePrefix("/")) {
        "userinfo" -> ok().put("userid", 12345).put("email", email).put("emailverified", true).put("premium", false)
            .put("quota", 10L shl 30).put("usedquota", root.walk().filter { it.isFile }.sumOf { it.length() })
        "listfolder" -> fileOf(p["folderid"] ?: "0").takeIf { it.isDirectory }?.let { ok().put("metadata", metadata(it, true)) }
            ?: error(2005, "Directory does not exist.")
        "stat" -> ok().put("metadata", metadata(fileOf(p["fileid"])))
        "diff" -> ok().put("diffid", events.size).put("entries", JSONArray(events.drop(p["diffid"]?.toInt() ?: 0)))
        "getfilelink" -> fileOf(p["fileid"]).let { ok().put("path", "/dl/${idOf(it)}/${URLEncoder.encode(it.name, "UTF-8").replace("+", "%20")}")
            .put("expires", System.currentTimeMillis() + 6 * 3600_000).put("hosts", JSONArray(listOf("c1.pcloud.com", "p-def1.pcloud.com"))) }
        "getthumblink" -> fileOf(p["fileid"]).let { file -> if (tag(file)?.firstArtwork == null) error(2009, "File not found.")
            else ok().put("path", "/thumb/${idOf(file)}").put("size", p["size"]).put("expires", System.currentTimeMillis() + 6 * 3600_000)
                .put("hosts", JSONArray(listOf("c1.pcloud.com"))) }
        "file_open" -> fileOf(p["fileid"]).let { file ->
            if ((p["flags"]?.removePrefix("0x")?.toInt(16) ?: 0) and 0x200 != 0) file.writeBytes(ByteArray(0))
            (open.size + 1).also { open[it] = file to 0L }.let { ok().put("fd", it).put("fileid", idOf(file)) } }
        "file_write" -> open[p["fd"]?.toInt()]?.let { (file, at) -> val data = data(session, body)
            RandomAccessFile(file, "rw").use { it.seek(at); it.write(data) }; open[p["fd"]!!.toInt()] = file to at + data.size
            ok().put("bytes", data.size) } ?: error(1007, "Invalid or closed file descriptor.")
        "file_close" -> open.remove(p["fd"]?.toInt())?.let { (file, _) -> event("modifyfile", metadata(file)); ok() }
            ?: error(1007, "Invalid or closed file descriptor.")
        "renamefile" -> fileOf(p["fileid"]).let { file -> val to = File(file.parentFile, p.getValue("toname"))
            if (to.exists()) error(2004, "File or folder alredy exists.")
            else { val id = idOf(file); file.renameTo(to); ids[id] = to; metadata(to).also { event("modifyfile", it) }.let { ok().put("metadata", it) } } }
        "deletefile" -> fileOf(p["fileid"]).let { file -> val gone = metadata(file).put("isdeleted", true)
            file.delete(); event("deletefile", gone); ok().put("metadata", gone) }
        else -> when {
            call.startsWith("dl/") -> fileOf(call.split('/')[1]).let { media(it, session.headers["range"], type(it)) }
            call.startsWith("thumb/") -> tag(fileOf(call.removePrefix("thumb/")))!!.firstArtwork.let {
                newFixedLengthResponse(Status.OK, it.mimeType, it.binaryData.inputStream(), it.binaryData.size.toLong()) }
            else -> error(2000, "Unknown method $call.")
        }
    }

    /** pCloud's dates: seconds when the call asks for timeformat=timestamp, otherwise text. */
    private fun dates(json: Any, stamps: Boolean): Any = json.also {
        if (it is JSONArray) for (i in 0 until it.length()) dates(it.get(i), stamps)
        if (it is JSONObject) for (key in it.keys().asSequence().toList()) {
            val value = it.get(key)
            if (key in DATES) it.put(key, (value as Number).toLong().let { ms -> if (stamps) ms / 1000 else TEXT.format(ms) }) else dates(value, stamps)
        }
    }

    companion object {
        private val DATES = setOf("created", "modified", "expires", "time")
        private val TEXT = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        private val TAGS = listOf("title" to FieldKey.TITLE, "artist" to FieldKey.ARTIST, "album" to FieldKey.ALBUM,
            "genre" to FieldKey.GENRE, "trackno" to FieldKey.TRACK)
    }
}
