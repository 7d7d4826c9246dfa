/*
 * Connects a WebDAV source to an ownCloud server through the ownCloud Android library, keeping one
 * cached OwnCloudClient built from the stored server URL, username and app password. getClient
 * builds that client on first use, and the remote calls here (listing, size, permissions, delete,
 * rename, upload) run through it, turning a failed operation result into
 * SourceException.HttpStatusException. collectFiles walks the folder tree recursively and maps
 * folders and audio files to DriveItem. The nested file provider runs full and incremental syncs,
 * saving a millisecond timestamp as the page token that later bounds collectFiles by modified
 * time. disconnectClient drops the cached client so the next getClient call rebuilds it.
 */
package app.source.dropbox

import android.app.Application
import android.content.Context
import android.net.Uri
import app.db.AppDatabase
import app.menu.dispatch.md5Hex
import app.sync.retrieval.ChangesUpdateListener
import app.util.AppUtil
import app.util.Logger2
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.owncloud.android.lib.common.OwnCloudBasicCredentials
import com.owncloud.android.lib.common.OwnCloudClient
import com.owncloud.android.lib.common.OwnCloudClientFactory
import com.owncloud.android.lib.resources.files.ReadFileRemoteOperation
import com.owncloud.android.lib.resources.files.ReadFolderRemoteOperation
import com.owncloud.android.lib.resources.files.RemoveFileRemoteOperation
import com.owncloud.android.lib.resources.files.RenameFileRemoteOperation
import com.owncloud.android.lib.resources.files.UploadFileRemoteOperation
import com.owncloud.android.lib.resources.files.model.RemoteFile
import music.requests.DriveItem
import music.requests.Permissions
import okhttp3.Credentials
import source.util.SourcePreferences
import app.source.FileProvider2
import app.source.SourceException
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.TimeZone
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class BaseOwnCloud(prefs: SourcePreferences) : BaseWebDav(prefs) {

	/**
	 * Cached client set by getClient and reset to null by disconnectClient; later calls reuse it
	 * until then.
	 */
	private var client: OwnCloudClient? = null

	/**
	 * Returns the username held by the client's credentials, which getClient copies from the
	 * stored preferences.
	 */
	fun getAccountName(context: Context): String? {
		// An account that still needs setup returns null without building a client.
		if (needsSetup(context)) {
			return null
		}
		val cloudClient = getClient(context)
		return cloudClient.getCredentials()?.getUsername()
	}

	val requiresLogin: Boolean
		get() = true

	override val fileProvider: FileProvider2 = OwnCloudFileProvider(prefs, this)

	@Suppress("BlockingMethodInNonBlockingContext")
	override suspend fun validateCredentials(context: Context) =
		withContext(Dispatchers.IO) {
			OwnCloudValidateCredentials(this@BaseOwnCloud, context).validate()
		}

	/**
	 * Builds an HTTP Basic header with OkHttp's Credentials.basic; a null or blank username or app
	 * password throws AuthException before anything is encoded.
	 */
	override fun getAuthHeader(context: Context): String {
		val username = credentials.getUsername(context)
		val password = credentials.getAppPassword(context)
		if (username.isNullOrBlank() || password.isNullOrBlank()) {
			throw SourceException.AuthException(
				getDescription(context) + " credentials not fully configured."
			)
		}
		return Credentials.basic(username, password)
	}

	/**
	 * Returns only the direct children of parent, or of "/" when parent is null. Each subfolder's
	 * contents are sent through callback.onUpdate instead of being merged into the returned list.
	 */
	suspend fun collectFiles(
		client: OwnCloudClient,
		parent: RemoteFile?,
		callback: FileProvider2.FileCallback,
		minDate: Long?
	): List<DriveItem> {
		val files = mutableListOf<DriveItem>()

		val parentPath = if (parent != null) parent.remotePath else "/"
		// A parent with no remote path yields an empty list and no request.
		if (parentPath == null) {
			return files
		}

		val collectItemsResult = ReadFolderRemoteOperation(parentPath)
			.execute(client)

		if (!collectItemsResult.isSuccess()) {
			throw SourceException.HttpStatusException(
				collectItemsResult.getHttpCode(),
				collectItemsResult.getException()
			)
		}

		val remoteFiles = collectItemsResult.getData().filterIsInstance<RemoteFile>()
		for (item in remoteFiles) {
			// The folder listing also holds an entry for the folder being read, which is skipped
			// here.
			if (parentPath == item.remotePath) {
				continue
			}

			// The date filter also applies to folders, so a folder modified before minDate is
			// dropped together with its whole subtree.
			if (minDate != null) {
				// Compared as plain UTC, the same clock the stored marker uses.
				val nameDate =
					item.modifiedTimestamp
				if (nameDate < minDate) {
					continue
				}
			}

			var driveItem: DriveItem? = null

			val remotePath = item.remotePath
			if (remotePath != null) {

				// Remote id, else the size, else a hash of the path
				val md5 = item.remoteId
					?: (if (item.size > 0) item.size.toString() else null)
					?: remotePath.md5Hex()

				val name = File(remotePath).name

				// Whether the file's owner is the signed-in user
				val hasRootAccess =
					if (client.userId != null) {
						Uri.encode(client.userId, "@+").replace("'", "%27")
					} else {
						null
					} == item.ownerId

				val remoteType: String? = item.mimeType

				val parentId = parent?.remoteId

				// Shifts UTC milliseconds by the local zone offset at that instant. For example, 0
				// in a UTC+2 zone becomes 7,200,000.
				val timestamp =
					item.modifiedTimestamp + TimeZone.getDefault().getOffset(item.modifiedTimestamp)

				// Falls back to the modified time when the creation time is zero or negative.
				val lastModified =
					(if (item.creationTimestamp > 0) item.creationTimestamp else item.modifiedTimestamp).let {
						it + TimeZone.getDefault().getOffset(it)
					}

				val owner = item.ownerDisplayName
				val permissions = item.ownerId

				// A mime type containing "DIR" makes a folder, and one containing "audio" or a
				// name AppUtil.isAudioFile accepts makes a file. Anything else is null and is only
				// logged below.
				driveItem =
					if (remoteType != null && remoteType.contains("DIR")) {
						DriveItem.FolderItem(
							fileId = md5,
							pathLower = remotePath,
							name = name,
							ownerDisplayName = owner,
							ownerEmail = permissions,
							parentId = parentId,
							isOwner = hasRootAccess,
							false
						)
					} else if ((remoteType != null && remoteType.contains("audio")) ||
						AppUtil.isAudioFile(name)
					) {
						DriveItem.FileItem(
							fileId = md5,
							pathLower = remotePath,
							fileName = name,
							ownerDisplayName = owner,
							ownerEmail = permissions,
							parentId = parentId,
							size = item.length,
							isOwner = hasRootAccess,
							lastModified = timestamp,
							createdDate = lastModified,
							false,
							null,
							false
						)
					} else {
						null
					}
			}
			if (driveItem != null) {
				// Recursing here means a folder's contents reach the callback before the folder
				// item itself is returned to the caller.
				if (driveItem is DriveItem.FolderItem) {
					collectFiles(client, item, callback, minDate)
						.let {
							callback.onUpdate(it)
						}
				}
				files += driveItem
			} else {
				Logger2.debug(
					"BaseOwnCloud",
					"File skip, remotePath = " + item.remotePath
				)
			}
		}

		return files
	}

	/**
	 * On a cache miss, the password is read straight from the "app_password" preference through
	 * the delegate rather than through getAppPassword. Any exception while creating the client is
	 * wrapped in AuthException.
	 */
	fun getClient(context: Context): OwnCloudClient {
		client?.let { return it }

		val creds = credentials
		val serverUrl = creds.getServerUrl(context)
		val username = creds.getUsername(context)
		val password =
			(creds.delegate as SourcePreferences)
				.getString(context, "app_password", null)

		if (serverUrl == null || serverUrl.isBlank() || username == null ||
			username.isBlank() || password == null || password.isBlank()
		) {
			throw SourceException.AuthException(
				getDescription(context) + " credentials not fully configured."
			)
		}

		try {
			val nextcloudClient =
				OwnCloudClientFactory.createOwnCloudClient(Uri.parse(serverUrl), context, true)
			client = nextcloudClient

			val credentials =
				OwnCloudBasicCredentials(username, password, true)

			nextcloudClient.setCredentials(credentials)
			credentials.applyTo(nextcloudClient)
			// collectFiles reads this user id to decide ownership of listed items.
			client!!.userId = username

			return client!!
		} catch (e: Exception) {
			throw SourceException.AuthException(
				"Error initializing " + getDescription(context) + " client", e
			)
		}
	}

	@Suppress("BlockingMethodInNonBlockingContext")
	@Throws(SourceException.HttpStatusException::class)
	override fun getFileSize(
		context: Context,
		fileId: String
	): Long {
		// Resolves the id to a remote path, reads that single file's properties and returns their
		// length.
		val uri = resolveFileUrl(fileId, false)
		val cloudClient = getClient(context)
		val fileResult = ReadFileRemoteOperation(uri).execute(cloudClient)
		if (!fileResult.isSuccess()) {
			throw SourceException.HttpStatusException(
				fileResult.getHttpCode(),
				fileResult.getException()
			)
		}

		return (fileResult.getSingleData() as RemoteFile)
			.length
	}

	/**
	 * Dropping the client after the base sign-out makes the next getClient build a new one from
	 * whatever credentials are stored then.
	 */
	override fun signOut(context: Context) {
		super.signOut(context)
		disconnectClient()
	}

	/**
	 * A file with no permission string gets NO_ACCESS. Otherwise, each of R, N, W, D and V sets
	 * one constructor flag, matched case-insensitively, so "rdnvw" sets all five.
	 */
	@Throws(SourceException.HttpStatusException::class)
	override fun getPermissions(
		context: Context,
		fileId: String
	): Permissions {
		val uri = resolveFileUrl(fileId, false)
		val cloudClient = getClient(context)
		val fileResult = ReadFileRemoteOperation(uri).execute(cloudClient)

		if (!fileResult.isSuccess()) {
			throw SourceException.HttpStatusException(
				fileResult.getHttpCode(),
				fileResult.getException()
			)
		}

		val permissionFlags = (fileResult.getSingleData() as RemoteFile)
			.permissions ?: return Permissions.NO_ACCESS

		val parsedFlags = permissionFlags.uppercase().toCharArray()

		return Permissions(
			parsedFlags.contains('R'),
			parsedFlags.contains('N'),
			parsedFlags.contains('W'),
			parsedFlags.contains('D'),
			parsedFlags.contains('V')
		)
	}

	override fun artworkUri(
		context: Context,
		fileId: String
	): Uri {
		// Combines the client's WebDAV files base with the resolved path to give a full file URL.
		val uri = resolveFileUrl(fileId, false)
		val client = getClient(context)
		return Uri.parse(client.getFilesDavUri(uri))
	}

	override fun delete(
		application: Application,
		fileId: String,
		checkPermission: Boolean
	) {

		// The permission check costs one extra request and runs before any delete is sent.
		if (checkPermission) {
			if (!getPermissions(application, fileId).canDelete) {
				throw SourceException.PermissionException()
			}
		}

		val uri = resolveFileUrl(fileId, false)

		val client = getClient(application)
		val operationResult = RemoveFileRemoteOperation(uri).execute(client)

		val success = operationResult.isSuccess()
		val statusCode = operationResult.getHttpCode()
		// A 404 is treated as failure even when the operation result reports success.
		if (!success || statusCode == 404) {
			throw SourceException.HttpStatusException(
				statusCode,
				operationResult.getException()
			)
		}
	}

	override fun rename(
		application: Application,
		newName: String,
		fileId: String,
		checkPermission: Boolean
	) {
		// The file id doubles as the remote path and as the key of the stored song row.
		val remotePath = fileId
		if (checkPermission) {
			if (!getPermissions(application, fileId).canRename) {
				throw SourceException.PermissionException()
			}
		}
		val uri = resolveFileUrl(remotePath, false)
		val client = getClient(application)
		val name = File(uri).name
		val renameResult = RenameFileRemoteOperation(name, uri, newName, false)
			.execute(client)
		if (!renameResult.isSuccess()) {
			throw SourceException.HttpStatusException(
				renameResult.getHttpCode(),
				renameResult.getException()
			)
		}
		// Builds the new path from the old parent and newName, so "/Music/a.mp3" renamed to
		// "b.mp3" gives "/Music/b.mp3". A path without a parent gives null.
		val md5 = File(uri)
			.parent
			?.let {
				(if (!it.endsWith("/")) "$it/" else it) + newName
			}
		AppDatabase.SqlHelpers.instance.updateSongPathLower(
			remotePath,
			"com.garrilin.ext.owncloud",
			md5
		)
	}

	/**
	 * If clearing fails, the error is sent to Crashlytics unless it is a cancellation. A failure
	 * while reporting is swallowed.
	 */
	internal fun disconnectClient() {
		try {
			client?.clearCredentials()
			client = null
		} catch (e: Exception) {
			try {
				if (e !is CancellationException) {
					FirebaseCrashlytics.getInstance().recordException(e)
				}
			} catch (ignored: Exception) {
			}
		}
	}

	/**
	 * The stream is copied to a cache file named by the current milliseconds because the upload
	 * operation takes a local path, and the stream is closed after the copy.
	 */
	@Throws(IOException::class)
	override fun upload(
		context: Context,
		fileId: String,
		stream: FileInputStream,
		onProgress: (Int) -> Unit
	) {
		val cacheDir = context.cacheDir
		val tempFile = File(cacheDir, System.currentTimeMillis().toString())

		stream.use { input ->
			FileOutputStream(tempFile).use { input.copyTo(it) }
		}

		try {
			val uri = resolveFileUrl(fileId, false)

			val client = getClient(context)

			// The target must already exist remotely; its mime type is reused for the upload, and
			// a failed read aborts before uploading.
			val fileCreateResult = ReadFileRemoteOperation(uri).execute(client)
			if (!fileCreateResult.isSuccess()) {
				throw SourceException.HttpStatusException(
					fileCreateResult.getHttpCode(),
					fileCreateResult.getException()
				)
			}

			val remoteFile = fileCreateResult.getSingleData() as RemoteFile
			val uploadResult =
				UploadFileRemoteOperation(
					tempFile.absolutePath,
					uri,
					remoteFile.mimeType,
					(System.currentTimeMillis() / 1000).toString()
				)
					.execute(client)
			if (!uploadResult.isSuccess()) {
				throw SourceException.HttpStatusException(
					uploadResult.getHttpCode(),
					uploadResult.getException()
				)
			}
		} finally {
			// Deleted in finally so the temporary copy never outlives a failed upload.
			tempFile.delete()
		}
	}

	internal class OwnCloudFileProvider constructor(
		private val prefs: SourcePreferences,
		private val owner: BaseOwnCloud
	) : FileProvider2 {

		/**
		 * Full sync from the root with no date bound; top-level items reach the callback last,
		 * after every subfolder's batch.
		 */
		override suspend fun requestFiles(
			context: Context,
			callback: FileProvider2.FileCallback
		) {
			withContext(Dispatchers.IO) {
				val cloudClient = owner.getClient(context)
				// Taken before the walk, so files changed while it runs are newer than the saved
				// marker and show up again next time.
				val nextToken = "" + System.currentTimeMillis()

				owner.collectFiles(cloudClient, null, callback, null)
					.let {
						callback.onUpdate(it)
					}
				// The token, taken before the walk, is stored only after the full walk finishes. If
				// the walk throws, the next run starts from the previous marker.
				prefs.setLastPageToken(
					context,
					nextToken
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

				if (lastMarker == null) {
					// With no saved marker, a full sync runs instead, and it saves the first
					// marker.
					requestFiles(context, listener)
					return@withContext
				}

				val cloudClient =
					owner.getClient(context)
				val nextToken = "" + System.currentTimeMillis()

				owner.collectFiles(
					cloudClient,
					null,
					listener,
					lastMarker.toLongOrNull()
				).let {
					listener.onUpdate(it)
				}
				prefs.setLastPageToken(
					context,
					nextToken
				)
			}
		}
	}

}
