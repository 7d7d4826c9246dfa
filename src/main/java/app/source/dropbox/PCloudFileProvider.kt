/*
 * Supplies pCloud file lists to the sync layer on Dispatchers.IO. requestFiles lists the whole
 * tree from the root "0" through PCloud.listFolder and then, when no diff token is saved yet, runs
 * requestChanges once so that a token gets stored. requestChanges fetches the diff events since
 * the stored token, maps them to DriveItem values with PCloud's parsers, and saves the new token
 * for the next call.
 */
package app.source.dropbox

import android.content.Context
import app.networking.HttpClient
import app.sync.retrieval.FilesUpdateListener
import app.util.Logger2
import music.requests.DriveItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import app.source.FileProvider2
import app.source.SourceException

class PCloudFileProvider : FileProvider2 {
    override suspend fun requestFiles(context: Context, callback: FileProvider2.FileCallback) = withContext(Dispatchers.IO){
        // callback is cast to FilesUpdateListener, so a callback of any other type throws
        // ClassCastException here.
        PCloud.listFolder(context, "0", callback as FilesUpdateListener)

        val lastPageToken = PCloud.prefs.getLastPageToken(context)
        if (lastPageToken == null) {
            // Called without a diffid on the first sync; the diffid in its response is saved for
            // later calls.
            requestChanges(context, callback)
        }
        Logger2.debug("PCloud", "Request Files Complete")
    }

    override suspend fun requestChanges(context: Context, callback: FileProvider2.FileCallback) = withContext(Dispatchers.IO) {
        val lastPageToken = PCloud.prefs.getLastPageToken(context)
        val uriBuilder = PCloud.buildApiUri(context).buildUpon().appendPath("diff")
        // uriBuilder has already handled access token
        val lastToken = if (lastPageToken != null && lastPageToken.isBlank()) {
            null
        } else lastPageToken
        if (lastToken != null) {
            uriBuilder.appendQueryParameter("diffid", lastToken)
        }

        val response = HttpClient.request(
            context,
            uriBuilder.build().toString(),
            HttpClient.HttpMethod.GET,
            null,
            null
        )
        if (!response.response.isSuccessful) {
            throw SourceException.HttpStatusException(response.response.code, null)
        }


        val json: JSONObject?

            json = response.readJson()
            // When the response has no "entries" array, the callback is not called, but the diffid
            // is still saved.
            val entries = json.optJSONArray("entries")

            if (entries != null) {
                val temp = ArrayList<DriveItem>()
                for (i in 0 until entries.length()) {
                    val entry = entries.getJSONObject(i)
                    val name = entry.getString("event")
                    if (name != null) {
                        when (name) {
                            "createfolder", "modifyfolder" -> {
                                temp.add(PCloud.parseFolder(entry.getJSONObject("metadata")))
                            }
                            "createfile", "modifyfile" -> {
                                val f = PCloud.parseFile(entry.getJSONObject("metadata"))
                                if (f != null) {
                                    temp.add(f)
                                }
                            }
                            "deletefolder" -> {
                                val metadata = entry.getJSONObject("metadata")
                                val folderId = metadata.getString("folderid")
                                temp.add(DriveItem.DeletedItem(fileId = folderId, scope = DriveItem.ItemScope.FOLDER))
                            }
                            "deletefile" -> {
                                val metadata = entry.getJSONObject("metadata")
                                val fileId = metadata.getString("fileid")
                                temp.add(DriveItem.DeletedItem(fileId = fileId, scope = DriveItem.ItemScope.FILE))
                            }
                            "reset" -> {
                                Logger2.debug("PCloud", "reset event found")
                            }
                        }
                    }
                }
                // All mapped events are delivered in one list, in the order they appear in the
                // response.
                callback.onUpdate(temp)
            }
        // optString returns "" when diffid is absent, so the saved token is replaced only when the
        // response carries a new one.
        val token = json.optString("diffid")
        if (token.isNotEmpty()) {
            PCloud.prefs.setLastPageToken(context, token)
        }
    }
}
