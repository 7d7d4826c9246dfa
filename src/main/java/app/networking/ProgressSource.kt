/*
 * Forwards reads while keeping a running byte total, and after every read passes that total, the
 * body's content length and an end-of-stream flag to the body's listener.
 */
package app.networking

import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource

class ProgressSource(source: BufferedSource, private val body: ProgressResponseBody) :
    ForwardingSource(source) {
    private var bytesRead = 0L

    override fun read(sink: Buffer, byteCount: Long): Long {
        val read = super.read(sink, byteCount)
        bytesRead += if (read != -1L) read else 0L
        body.progressListener.update(bytesRead, body.delegate.contentLength(), read == -1L)
        return read
    }
}
