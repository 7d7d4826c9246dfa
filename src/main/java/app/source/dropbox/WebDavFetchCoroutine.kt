package app.source.dropbox

import android.content.Context
import dav.Response
import okhttp3.OkHttpClient
import app.source.FileProvider2

		class WebDavFetchCoroutine(val context: Context, val client: OkHttpClient, val response: Response, val callback: FileProvider2.FileCallback,
										   val minDate: Long?)  {
			suspend fun run() {
				// Lists the response's href and passes the whole list to callback in a single
				// onUpdate call.
				callback.onUpdate(WebDavSource.instance.listFiles(context, client, response.href, callback, minDate))
			}
		}
