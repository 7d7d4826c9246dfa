package app.source.dropbox

import android.content.Context
import dav.DavResponse
import okhttp3.OkHttpClient
import source.FileProvider2

		class WebDavFetchCoroutine(val context: Context, val client: OkHttpClient, val response: DavResponse, val callback: FileProvider2.FileCallback,
										   val minDate: Long?)  {
			suspend fun run() {
				// Lists the response's href and passes the whole list to callback in a single
				// onFiles call.
				callback.onFiles(WebDAV.listFiles(context, client, response.href, callback, minDate))
			}
		}
