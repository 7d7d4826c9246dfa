/*
 * Provides file helpers: recursive size totals, human-readable size text, recursive deletion (also
 * as a suspend call on the IO dispatcher), and zip extraction and creation. Extraction streams the
 * chosen entries to disk, after checking that each resolved path stays inside the destination.
 * Creation walks files and directories depth-first through one shared buffer into a single
 * ZipOutputStream, which zipFiles opens and closes. Failures in unzip, zipFiles and deleteAsync
 * are logged through Logger2 rather than thrown.
 */
package app.util

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.DecimalFormat
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlin.math.log10
import kotlin.math.pow

object FileUtil {
    /**
     * A null or missing file counts as 0. Directories sum their children depth-first, and a
     * directory whose listing is null adds nothing.
     */
    fun computeSize(file: File?): Long {
        if (null == file || !file.exists()) {
            return 0L
        }
        if (!file.isDirectory) {
            return file.length()
        }
        var result: Long = 0
        file.listFiles()?.let {
            for (child in it) {
                result += computeSize(child)
            }
        }
        return result
    }

    /**
     * Children go first because File.delete fails on a non-empty directory. Failed deletes are
     * ignored.
     */
    fun deleteRecursively(file: File) {
        if (file.isDirectory) {
            file.listFiles()?.let {
                for (child in it) {
                    deleteRecursively(child)
                }
            }
        }
        file.delete()
    }

    /**
     * Uses the same depth-first sum as computeSize but has no existence check. A missing path
     * reports File.length, which is 0.
     */
    fun measureSize(filesDir: File): Long {
        var size: Long = 0
        if (filesDir.isDirectory) {
            filesDir.listFiles()?.let {
                for (child in it) {
                    size += measureSize(child)
                }
            }
        } else {
            size = filesDir.length()
        }
        return size
    }

    fun formatSize(size: Long): String? {
        if (size <= 0) return null
        return try {
            val units = arrayOf("B", "KB", "MB", "GB", "TB")
            // Finds the largest power of 1024 not above size. For 1536 the log ratio is about
            // 1.06, which truncates to 1, so 1536/1024 gives "1.5 KB".
            val digitGroups = (log10(size.toDouble()) / log10(1024.0)).toInt()
            DecimalFormat("#,##0.#")
                .format(size / 1024.0.pow(digitGroups.toDouble())) + " " + units[digitGroups]
        } catch (_: Exception) {
            // Sizes of 1024^5 bytes or more pick index 5, which is past the units array, and end
            // here as null.
            null
        }
    }

    /**
     * A null entries array extracts everything. Otherwise only entries whose full stored name
     * matches exactly are written.
     */
    fun unzip(_zipFile: String?, destination: String, entries: Array<String>?) {
        var openedZis: ZipInputStream? = null
        try {
            val targetDirectory = File(destination)
            if (targetDirectory.exists().not()) targetDirectory.mkdirs()

            val fis = FileInputStream(_zipFile)
            val zis = ZipInputStream(fis).also { openedZis = it }

            var ze = zis.nextEntry
            var zipFileName: String
            while (ze != null) {
                if (null != entries && ze.name !in entries) {
                    ze = zis.nextEntry
                    continue
                }
                zipFileName = ze.name

                // Canonical paths resolve "..", so an entry such as "../x" falls outside destPath.
                // That aborts the whole extraction through the catch below, and files already
                // written are kept.
                val entryPath = File(targetDirectory, zipFileName).canonicalPath
                val destPath = targetDirectory.canonicalPath
                if (entryPath != destPath && !entryPath.startsWith(destPath + File.separator)) {
                    throw IllegalStateException("ZIP entry tried to write outside destination directory")
                }
                Logger2.debug("Unzip", "Unzipping ${ze.name} at $destination")

                if (ze.isDirectory) {
                    val targetFile = File(File(targetDirectory, zipFileName).canonicalPath)
                    if (!targetFile.isDirectory) targetFile.mkdirs()
                } else {
                    val xfile = File(File(targetDirectory, zipFileName).canonicalPath)
                    xfile.parentFile?.mkdirs()

                    val fout = FileOutputStream(xfile.canonicalPath)
                    val fileOutputStream = BufferedOutputStream(fout)
                    try {
                        val buffer = ByteArray(1024)
                        // Reads return -1 at the end of the current entry, not at the end of the
                        // archive.
                        var count = zis.read(buffer)
                        while (count != -1) {
                            fileOutputStream.write(buffer, 0, count)
                            count = zis.read(buffer)
                        }
                        zis.closeEntry()
                    } finally {
                        fileOutputStream.close()
                        fout.close()
                    }
                }
                ze = zis.nextEntry
            }
            zis.close()
            Logger2.debug("Unzip", "Unzipping complete. path :  $destination")
        } catch (e: Exception) {
            Logger2.errorWithCause("Unzip", "Unzipping failed", e)
        } finally {
            // Also closes the stream when an exception skipped the close above. Errors from
            // closing again are swallowed.
            runCatching { openedZis?.close() }
        }
    }

    /**
     * Entry names keep only one parent level. A file c.txt in directory b gets "b/c.txt" even when
     * b sits inside a, and b's own entry is plain "b/".
     */
    private fun addFilesToZip(
        out: ZipOutputStream,
        buffer: ByteArray,
        filesToAdd: Array<File>,
        root: File?
    ) {
        for (file in filesToAdd) {
            if (!file.exists()) continue

            if (!file.isDirectory) {
                val fis = FileInputStream(file)
                val origin = BufferedInputStream(fis, 10 * 8000)
                val entry = ZipEntry(if (root != null) "${root.name}/${file.name}" else file.name)

                Logger2.debug(
                    "Compress",
                    "Adding: " + if (root != null) "${root.name}/${file.name}" else file.name
                )
                try {
                    out.putNextEntry(entry)
                    var count: Int
                    // The buffer must hold at least 80,000 bytes, because every read asks for 10 *
                    // 8000 bytes.
                    while (origin.read(buffer, 0, 10 * 8000).also { count = it } != -1) {
                        out.write(buffer, 0, count)
                    }
                } finally {
                    origin.close()
                    fis.close()
                }
            } else {
                val entryName = if (file.name.endsWith("/")) file.name else file.name + "/"
                Logger2.debug("Compress", "Adding: $entryName")
                out.putNextEntry(ZipEntry(entryName))

                file.listFiles()?.let {
                    addFilesToZip(out, buffer, it, file)
                }
            }
        }
    }

    /**
     * If the output cannot be opened, the failure is logged and nothing is zipped.
     */
    fun zipFiles(files: Array<File>, zipFile: File) {
        val out: ZipOutputStream
        try {
            val dest = FileOutputStream(zipFile)
            out = ZipOutputStream(BufferedOutputStream(dest))
        } catch (e: Exception) {
            Logger2.logException(e)
            return
        }

        try {
            addFilesToZip(out, ByteArray(10 * 8000), files, null)
        } catch (e: Exception) {
            Logger2.logException(e)
        } finally {
            // Closing finishes the archive by writing its central directory, so it runs even after
            // a failed add. That leaves a partial archive.
            out.close()
        }
    }

    /**
     * actionOnEnd runs in the caller's context after the IO-dispatcher delete, whether or not the
     * delete threw.
     */
    suspend fun deleteAsync(fileIn: File, actionOnEnd: () -> Unit) {
        try {
            withContext(Dispatchers.IO) { deleteRecursively(fileIn) }
        } catch (e: Exception) {
            Logger2.logException(e)
        }
        actionOnEnd.invoke()
    }
}
