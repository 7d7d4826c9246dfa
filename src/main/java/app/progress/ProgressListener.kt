package app.progress

/** Told of each read of a response body: the bytes read so far, of [contentLength] (-1 when unknown). */
fun interface ProgressListener {
    fun update(bytesRead: Long, contentLength: Long, done: Boolean)
}
