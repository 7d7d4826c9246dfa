package app.util

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.min

/**
 * Returns true only when the source bytes were read and compress succeeded. Any exception is
 * logged and gives false. The destination is created before the source is read, so a failed read
 * still leaves an empty file behind.
 */
fun saveImageAsJpeg(destinationFile: File, context: Application, selectedImageURI: Uri): Boolean {
    var destinationOutputStream: FileOutputStream? = null
    var sourceBitmap: Bitmap? = null
    return try {
        val destinationDirectory = destinationFile.parentFile
        if (destinationDirectory != null && !destinationDirectory.exists()) {
            destinationDirectory.mkdirs()
        }
        destinationFile.createNewFile()
        destinationOutputStream = FileOutputStream(destinationFile)
        val allBytes = context.contentResolver.openInputStream(selectedImageURI)?.use { it.readBytes() }
        if (allBytes != null) {
            sourceBitmap = BitmapFactory.decodeByteArray(allBytes, 0, allBytes.size)
            // Above 153600 bytes (256*600), quality is 50. Above 307200 bytes it drops to
            // 15360000/size, with a floor of 20. For example, 400000 bytes gives 38 and 1000000
            // bytes gives 20. Smaller inputs keep 100.
            val quality = when {
                allBytes.size > 256 * 600 -> {
                    val estimatedQuality =
                        if (allBytes.size > 512 * 600) min(
                            256 * 60000 / allBytes.size,
                            50
                        )
                        else 50
                    if (estimatedQuality > 20) estimatedQuality else 20 //set minimal quality
                }

                else -> 100
            }
            Logger2.debug("FileUtil", "Compressing image, quality = $quality%")
            if (sourceBitmap?.compress(Bitmap.CompressFormat.JPEG, quality, destinationOutputStream) != true) {
                throw IOException("compress failed")
            }
        } else throw IOException("bytes = null")
        true
    } catch (e: Exception) {
        Logger2.logError("FileUtil", e)
        false
    } finally {
        // The stream is closed and the bitmap recycled on both success and failure.
        destinationOutputStream?.close()
        sourceBitmap?.recycle()
    }
}
