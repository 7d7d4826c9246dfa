package app.source.dropbox

import android.app.Application
import android.content.Context
import android.net.Uri
import app.db.AppDatabase
import app.menu.dispatch.md5Hex
import app.sync.retrieval.ChangesUpdateListener
import app.sync.retrieval.ProgressReporter
import app.util.AppUtil
import app.util.Logger2
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brivivel.android.lib.common.OwnCloudClient
import com.brivivel.android.lib.resources.files.model.RemoteFile
import music.requests.DriveItem
import music.requests.ItemSelector.FileSelector
import music.requests.Permissions
import source.util.SourcePreferences
import sources.CloudSourceDefaults
import sources.FileProvider2
import sources.SourceException
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.TimeZone
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class BaseOwnCloud(prefs: SourcePreferences) : BaseWebDav(prefs) {

	private var client: OwnCloudClient? = null

	override fun getAccountName(context: Context): String? {
		// A hidden account returns null without building a client.
		if (CloudSourceDefaults.isAccountHidden(this, context)) {
			return null
		}
		val cloudClient = getClient(context)
		return cloudClient.c.y()
	}

	override val requiresLogin: Boolean
		get() = true

	override val fileProvider: FileProvider2 = OwnCloudFileProvider(prefs, this)

	override fun onSignOut(context: Context) {
		disconnectClient()
	}

	@Suppress("BlockingMethodInNonBlockingContext")
	override suspend fun signInSuspend(context: Context): LinkedSourceCreds =
		withContext(Dispatchers.IO) {
			OwnCloudValidateCredentials(this@BaseOwnCloud, context)
		}

	suspend fun collectFiles(
		client: OwnCloudClient,
		parent: RemoteFile?,
		callback: FileProvider2.FileCallback,
		minDate: Long?
	): List<DriveItem> {
		val files = mutableListOf<DriveItem>()

		// A null parent means the root. A parent without a path yields an empty list.
		val parentPath = if (parent != null) parent.a else "/"
		if (parentPath == null) {
			return files
		}

		val collectItemsResult = Z4.d_2()
			.apply {
				b = parentPath
			}
			.a(client)

		// A failed listing at any depth throws, which discards everything gathered so far in this
		// walk.
		if (!collectItemsResult.a) {
			throw SourceException.HttpStatusException(
				collectItemsResult.b,
				collectItemsResult.d
			)
		}

		val remoteFiles = collectItemsResult.h as List<RemoteFile>
		for (item in remoteFiles) {
			// The listing includes the folder itself. Without this skip, that entry would become a
			// FolderItem with the same path and recurse into itself forever.
			if (parentPath == item.a) {
				continue
			}

			// A folder older than minDate is dropped before the recursion below, so its contents
			// are never walked in that pass.
			if (minDate != null) {
				// Shifts the UTC time by the local offset at that instant. At UTC+2, 1,000,000
				// becomes 8,200,000.
				val nameDate =
					item.e + TimeZone.getDefault().getOffset(item.e)
				if (nameDate < minDate) {
					continue
				}
			}

			var driveItem: DriveItem? = null

			val remotePath = item.a
			if (remotePath != null) {

				// Remote id, else the size, else a hash of the path
				val md5 = item.i
					?: (if (item.h > 0) item.h.toString() else null)
					?: md5Hex(remotePath)

				val name = File(remotePath).name

				// Whether the file's owner is the signed-in user
				val hasRootAccess =
					if (client.a.a != null) {
						// Keeps '@' and '+' unencoded and turns apostrophes into %27 before the
						// comparison.
						Uri.encode(client.a.a, "@+").replace("'", "%27")
					} else {
						null
					} == item.n

				val remoteType: String? = item.b

				val parentId = parent?.i

				val timestamp =
					item.e + TimeZone.getDefault().getOffset(item.e)

				// Falls back to item.e when item.d is zero or negative.
				val lastModified =
					(if (item.d > 0) item.d else item.e).let {
						it + TimeZone.getDefault().getOffset(it)
					}

				val owner = item.o
				val permissions = item.n

				driveItem =
					if (remoteType != null && remoteType.contains("DIR")) {
						DriveItem.FolderItem(
							id = md5,
							path = remotePath,
							name = name,
							owner = owner,
							pathPermissions = permissions,
							parentId = parentId,
							mustRename = hasRootAccess,
							false
						)
					} else if ((remoteType != null && remoteType.contains("audio")) ||
						AppUtil.isAudioFile(name)
					) {
						DriveItem.FileItem(
							id = md5,
							path = remotePath,
							name = name,
							owner = owner,
							pathPermissions = permissions,
							parentId = parentId,
							size = item.j,
							mustRename = hasRootAccess,
							date = timestamp,
							dateModified = lastModified,
							false,
							null,
							false
						)
					} else {
						null
					}
			}
			if (driveItem != null) {
				// A subfolder's contents go straight to the callback as a separate batch. The
				// returned list holds only this level's entries, folder entries included.
				if (driveItem is DriveItem.FolderItem) {
					collectFiles(client, item, callback, minDate)
						.let {
							callback.onFiles(it)
						}
				}
				files += driveItem
			} else {
				Logger2.debug(
					"BaseOwnCloud",
					"File skip, remotePath = " + item.a
				)
			}
		}

		return files
	}

	fun getClient(context: Context): OwnCloudClient {
		// The client is cached and reused until disconnectClient clears it.
		client?.let { return it }

		val creds = credentials
		val serverUrl = creds.getServerUrl(context)
		val username = creds.getUsername(context)
		val password =
			(creds.delegate as SourcePreferences)
				.getString2(context, "app_password", null)

		// Blank values count as missing. This throws before any client is built.
		if (serverUrl == null || serverUrl.isBlank() || username == null ||
			username.isBlank() || password == null || password.isBlank()
		) {
			throw SourceException.SourceAuthRequiredException(
				getDescription(context) + " credentials not fully configured."
			)
		}

		try {
			val nextcloudClient =
				S4.d_2.a(context, Uri.parse(serverUrl))
			client = nextcloudClient

			val credentials =
				S4.b_2().apply {
					a = username
					b = password
					c = true
				}

			nextcloudClient.c = credentials
			credentials.C(nextcloudClient)
			client!!.a.a = username

			return client!!
		} catch (e: Exception) {
			throw SourceException.SourceAuthRequiredException(
				"Error initializing " + getDescription(context) + " client", null, e
			)
		}
	}

	@Suppress("BlockingMethodInNonBlockingContext")
	@Throws(SourceException.HttpStatusException::class)
	override fun getFileSize(
		context: Context,
		fileId: String
	): Long {
		val uri = resolveFileUrl(fileId, false)
		val cloudClient = getClient(context)
		val fileResult = Z4.c_2(uri).a(cloudClient)
		if (!fileResult.a) {
			throw SourceException.HttpStatusException(
				fileResult.b,
				fileResult.d
			)
		}

		return (fileResult.b() as RemoteFile)
			.j
	}

	override fun onLogoutOrRemove(context: Context) {
		super.onLogoutOrRemove(context)
		disconnectClient()
	}

	@Throws(SourceException.HttpStatusException::class)
	override fun getPermissions(
		context: Context,
		selector: FileSelector
	): Permissions {
		val uri = resolveFileUrl(selector.fileId, false)
		val cloudClient = getClient(context)
		val fileResult = Z4.c_2(uri).a(cloudClient)

		if (!fileResult.a) {
			throw SourceException.HttpStatusException(
				fileResult.b,
				fileResult.d
			)
		}

		// A file with no permission string gets no access at all.
		val permissionFlags = (fileResult.b() as RemoteFile)
			.g ?: return Permissions.NO_ACCESS

		// Uppercasing lets lowercase flags count too. Each letter feeds one Permissions argument,
		// in this order.
		val parsedFlags = permissionFlags.uppercase().toCharArray()

		return Permissions(
			parsedFlags.contains('R'),
			parsedFlags.contains('N'),
			parsedFlags.contains('W'),
			parsedFlags.contains('D'),
			parsedFlags.contains('V')
		)
	}

	override fun getFileUri(
		context: Context,
		fileId: String
	): Uri {
		val uri = resolveFileUrl(fileId, false)
		val client = getClient(context)
		return Uri.parse(client.getFilesDavUri(uri))
	}

	override fun verifyFileExists(
		application: Application,
		selector: FileSelector,
		checkPermission: Boolean
	) {

		if (checkPermission) {
			if (!getPermissions(application, selector).canDelete) {
				throw SourceException.PermissionException()
			}
		}

		val uri = resolveFileUrl(selector.fileId, false)

		val client = getClient(application)
		val operationResult = Z4.e_2()
			.apply {
				b = uri
			}.a(client)

		val success = operationResult.a
		val statusCode = operationResult.b
		// A 404 is treated as a failure even when the operation reports success.
		if (!success || statusCode == 404) {
			throw SourceException.HttpStatusException(
				statusCode,
				operationResult.d
			)
		}
	}

	override fun storeRemoteFileKey(
		application: Application,
		newName: String,
		selector: FileSelector,
		checkPermission: Boolean
	) {
		val remotePath = selector.fileId
		if (checkPermission) {
			if (!getPermissions(application, selector).canRename) {
				throw SourceException.PermissionException()
			}
		}
		val uri = resolveFileUrl(remotePath, false)
		val client = getClient(application)
		val name = File(uri).name
		val renameResult = Z4.f_2()
			.apply {
				b = name
				c = uri
				d = newName
				// The destination is the same folder plus the new name, with exactly one slash.
				// "/Music/a.mp3" renamed to "b.mp3" becomes "/Music/b.mp3".
				e = File(uri).parent.let {
					(if (!it.endsWith("/")) "$it/" else it) + newName
				}
			}.a(client)
		if (!renameResult.a) {
			throw SourceException.HttpStatusException(
				renameResult.b,
				renameResult.d
			)
		}
		// This is the same path as the rename destination. It is null when the file has no parent
		// folder.
		val md5 = File(uri)
			.parent
			?.let {
				(if (!it.endsWith("/")) "$it/" else it) + newName
			}
		AppDatabase.SqlHelpers.getInstance().updateSongPathLower(
			remotePath,
			"com.garrilin.ext.owncloud",
			md5
		)
	}

	private fun disconnectClient() {
		try {
			client?.a()
			client = null
		} catch (e: Exception) {
			try {
				// Cancellation is expected during shutdown and is not reported.
				if (e !is CancellationException) {
					FirebaseCrashlytics.getInstance().recordException(e)
				}
			} catch (ignored: Exception) {
			}
		}
	}

	@Throws(IOException::class)
	override fun uploadFile(
		context: Context,
		fileId: String,
		stream: FileInputStream,
		progress: ProgressReporter
	) {
		val cacheDir = context.cacheDir
		// The file name comes from the current time in milliseconds.
		val tempFile = File(cacheDir, System.currentTimeMillis().toString())

		stream.use { input ->
			FileOutputStream(tempFile).use { input.copyTo(it) }
		}

		try {
			val uri = resolveFileUrl(fileId, false)

			val client = getClient(context)

			// A failed lookup of the remote file aborts before any upload is attempted. Its result
			// supplies remoteFile.b to the upload.
			val fileCreateResult = Z4.c_2(uri).a(client)
			if (!fileCreateResult.a) {
				throw SourceException.HttpStatusException(
					fileCreateResult.b,
					fileCreateResult.d
				)
			}

			val remoteFile = fileCreateResult.b() as RemoteFile
			val uploadResult =
				Z4.g(
					System.currentTimeMillis(),
					tempFile.absolutePath,
					uri,
					remoteFile.b
				)
					.a(client)
			if (!uploadResult.a) {
				throw SourceException.HttpStatusException(
					uploadResult.b,
					uploadResult.d
				)
			}
		} finally {
			// Runs on success and failure alike, so the cache copy never outlives the call.
			tempFile.delete()
		}
	}

	internal class OwnCloudFileProvider constructor(
		private val prefs: SourcePreferences,
		private val owner: BaseOwnCloud
	) : FileProvider2 {

		override suspend fun requestFiles(
			context: Context,
			callback: FileProvider2.FileCallback
		) {
			withContext(Dispatchers.IO) {
				val cloudClient = owner.getClient(context)

				owner.collectFiles(cloudClient, null, callback, null)
					.let {
						callback.onFiles(it)
					}
				// The token is stored only after the full walk finishes. If the walk throws, the
				// next run starts from the previous marker.
				prefs.setLastPageToken(
					context,
					"" + System.currentTimeMillis()
				)
				Logger2.debug("BaseOwnCloud", "Request Files Complete")
			}
		}

		override suspend fun requestChanges(
			context: Context,
			callback: FileProvider2.FileCallback
		) {
			// The callback must be a ChangesUpdateListener, or this cast throws.
			val listener = callback as ChangesUpdateListener
			withContext(Dispatchers.IO) {
				val lastMarker =
					prefs.getLastPageToken(context)

				// With no stored marker, a full listing is done instead.
				if (lastMarker == null) {
					requestFiles(context, listener)
					return@withContext
				}

				val cloudClient =
					owner.getClient(context)

				owner.collectFiles(
					cloudClient,
					null,
					listener,
					lastMarker.toLongOrNull()
				).let {
					listener.onFiles(it)
				}
				prefs.setLastPageToken(
					context,
					"" + System.currentTimeMillis()
				)
			}
		}
	}

}
