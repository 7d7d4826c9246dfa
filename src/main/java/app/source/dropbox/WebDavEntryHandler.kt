/*
 * Turns each WebDAV multistatus response into a DriveItem appended to entries, skipping the entry
 * for baseUrl itself. Collections become FolderItems, audio becomes FileItems, and anything else,
 * or anything modified before minDate, is dropped. Each folder is listed at once, and its children
 * reach callback before the folder is added.
 */
package app.source.dropbox

import android.content.Context
import app.menu.dispatch.md5Hex
import app.util.AppUtil
import app.util.Logger2
import dav.MultiResponseCallback
import dav.Response
import dav.property.CreationDate
import dav.property.CurrentUserPrivilegeSet
import dav.property.DisplayName
import dav.property.GetContentLength
import dav.property.GetContentType
import dav.property.GetLastModified
import dav.property.ResourceType
import java.io.File
import java.net.URI
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern
import kotlinx.coroutines.runBlocking
import music.requests.DriveItem
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import app.source.FileProvider2

		class WebDavEntryHandler(
		val baseUrl: HttpUrl,
		val requestUrl: HttpUrl?,
		val minDate: Long?,
		val entries: ArrayList<DriveItem>,
		val context: Context,
		val client: OkHttpClient,
		val callback: FileProvider2.FileCallback
	) : MultiResponseCallback {
		override fun onResponse(response: Response, relation: Response.HrefRelation) {
			val fileUrl = response.href
			var uri = fileUrl.toUrl().toURI().normalize().toString()
			uri = uri.trimEnd('/')
			var baseUri = baseUrl.toUrl().toURI().normalize().toString()
			baseUri = baseUri.trimEnd('/')
			// Both sides are normalized and stripped of trailing slashes, so /dav/files/u/ and
			// /dav/files/u match.
			if (uri == baseUri) {
				return
			}
			val fileUri = fileUrl.toString()
			// path relative to the user's files root on the server
			val path = Pattern.compile("^/remote\\.php/dav/files/[^/]+").matcher(URI(fileUri).path).replaceFirst("")
			var isDir = false
			var displayName: String? = null
			var mime: String? = null
			var modTime = 0L
			var size = 0L
			var ct = 0L
			// Stays true unless a privilege set lacks read or write-content access; with no such
			// property the entry counts as writable.
			var isResource = true
			for (e in response.properties) {
				when (e) {
					is DisplayName -> {
						displayName = e.displayName
					}
					is GetContentType -> {
						mime = e.contentType?.type
					}
					is GetContentLength -> {
						size = e.contentLength
					}
					is CreationDate -> {
						ct = parseDateToMillis(e.creationDate, "yyyy-MM-dd'T'HH:mm:ssXXX")
					}
					is GetLastModified -> {
						modTime = e.lastModified
					}
					is ResourceType -> {
						isDir = e.types.contains(ResourceType.COLLECTION)
					}
					is CurrentUserPrivilegeSet -> {
						if (!(e.mayRead && e.mayWriteContent)) {
							isResource = false
						}
					}
					else -> {
					}
				}
			}
			val fileId = fileUri.md5Hex()
			val name = displayName ?: File(path).name
			val item: DriveItem? = if (name != null) {
				// Adds the zone offset at that instant, DST included: with a +1h offset, 0 becomes
				// 3600000.
				val modTimeLocal = TimeZone.getDefault().getOffset(modTime) + modTime
				val modTimeUtc = modTime
				// creation time falls back to the modification time
				if (ct > 0L) {
					modTime = ct
				}
				val createdLocal = modTime + TimeZone.getDefault().getOffset(modTime)
				// A null minDate disables the filter. The cutoff is compared against the plain UTC
				// time, the same clock the stored token uses.
				if (minDate == null || modTimeUtc >= minDate) {
					// The same for every entry from one request; null when requestUrl is null.
					val sourceId = requestUrl?.toString()?.let { it.md5Hex() }
					if (isDir) {
						DriveItem.FolderItem(fileId, path, name, null, null, sourceId, isResource, false)
					} else if (mime?.contains("audio", false) == true || AppUtil.isAudioFile(name)) {
						DriveItem.FileItem(
							fileId,
							path,
							name,
							null,
							null,
							sourceId,
							size,
							isResource,
							modTimeLocal,
							createdLocal,
							false,
							null,
							false
						)
					} else {
						null
					}
				} else {
					null
				}
			} else {
				null
			}
			if (item == null) return
			Logger2.debug("WebDAV", "File: $item")
			if (item is DriveItem.FolderItem) {
				//it's a folder, list all child items
				runBlocking {
					// Blocks this callback until the subfolder is listed, so traversal goes
					// depth-first with one blocking call per level.
					WebDavFetchCoroutine(context, client, response, callback, minDate).run()
				}
			}
			entries.add(item)
		}
	}

	/** A time in [pattern], as epoch milliseconds; 0 when it does not parse. */
	private fun parseDateToMillis(date: String, pattern: String): Long =
		try {
			// Locale.US keeps parsing independent of the device locale; XXX accepts both Z and
			// offsets like +02:00.
			SimpleDateFormat(pattern, Locale.US).parse(date)?.time ?: 0L
		} catch (e: Exception) {
			0L
		}
