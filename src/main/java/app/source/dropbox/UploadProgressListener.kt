package app.source.dropbox

import com.box.androidsdk.content.listeners.ProgressListener
import com.dropbox.core.util.IOUtil
import com.google.api.client.googleapis.media.MediaHttpUploader
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener

/**
 * Turns the bytes an upload has sent (Dropbox, Google Drive or Box) into the percentage of
 * [totalBytes] handed to [onProgress].
 */
class UploadProgressListener(private val totalBytes: Int, private val onProgress: (Int) -> Unit) :
    IOUtil.ProgressListener, MediaHttpUploaderProgressListener, ProgressListener {

    override fun onProgress(bytesWritten: Long) {
        if (totalBytes > 0) {
            onProgress((bytesWritten * 100 / totalBytes).toInt())
        }
    }

    override fun progressChanged(uploader: MediaHttpUploader) {
        onProgress(uploader.numBytesUploaded)
    }

    override fun onProgressChanged(numBytes: Long, totalBytes: Long) {
        onProgress(numBytes)
    }
}
