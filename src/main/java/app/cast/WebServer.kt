/*
 * Runs an HTTP server on port 5000 that serves song audio and album art to Cast receivers,
 * matching the URLs that MediaItemConverter builds. loadSessionMedia starts the server and sets
 * ready from isAlive, resetActions stops it, and reset clears ready. While ready is false, serve
 * answers every request with an internal error. Artwork requests read from the content resolver
 * and fall back to a bundled raw resource. Song requests work out the file length and byte range
 * and stream that range through the player's data source, retrying I/O errors; any request that
 * yields no response gets NOT_FOUND.
 */
package app.cast

import android.content.Context
import app.config.CursorUtils.getLongOrDefault
import app.menu.dispatch.getMainApplication
import app.model.ArtworkSource
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.upstream.DataSourceException
import com.google.android.exoplayer2.upstream.DataSourceInputStream
import com.google.android.exoplayer2.upstream.DataSpec
import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoHTTPD.IHTTPSession
import fi.iki.elonen.NanoHTTPD.Response
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import app.repository.DatabaseRepository
import app.source.MusicSource
import app.util.AppUtil
import app.util.Logger2
import java.io.FileNotFoundException
import java.io.IOException

/**
 * This registers an HTTP server to serve audio stream and album art on the network.
 * Chromecast device(s) make requests to this server to fetch the resources therefore enabling playback on Google Cast devices.
 */
class WebServer(private val context: Context) : NanoHTTPD(5000) {
  companion object {
    /**
     * Initializes the player first if its media source factory is not built yet, then opens the
     * song through the shared data source factory and skips to the range start. If opening or
     * skipping fails, the stream is closed before the exception is rethrown, so callers only ever
     * receive an open stream.
     */
    private fun createAudioStream(context: Context, fileId: String, sourceId: String, range: Pair<Long, Long>): DataSourceInputStream {
      val mainApplication = context.getMainApplication()!!
      if (mainApplication.mediaSourceFactory == null) {
        mainApplication.initPlayer()
      }

      val dataSource = mainApplication.dataSourceFactory!!.createDataSource()
      val uri = AppUtil.buildSongUri(fileId, sourceId)
      // The cache key is the URI string itself.
      val dataSpec = DataSpec.Builder().setUri(uri).setKey(uri.toString()).build()
      val dataSourceInputStream = DataSourceInputStream(dataSource, dataSpec)
      try {
        dataSourceInputStream.open()
        dataSourceInputStream.skip(range.first)
      } catch (e: Exception) {
        dataSourceInputStream.close()
        throw e
      }

      return dataSourceInputStream
    }

    /**
     * For a valid range, sends end - start + 1 bytes with a Content-Range header: start 1000 and
     * end 1999 of a 5000-byte file give a length of 1000 and "bytes 1000-1999/5000". An inverted
     * range closes the stream, ignoring close errors, and returns 416 with the range as the body.
     */
    private fun partialResponse(inputStream: DataSourceInputStream, fileLength: Long, start: Long, end: Long): Response {
      if (start <= end) {
        val requestLength = end - start + 1
        return NanoHTTPD.newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, "audio/*", inputStream, requestLength).apply {
          addHeader("Content-Length", requestLength.toString())
          addHeader("Content-Range", "bytes $start-$end/$fileLength")
          addHeader("Content-Type", "audio/*")
        }
      } else {
        try {
          inputStream.close()
        } catch (e: Exception) {
          // Do nothing
        }

        val range = "bytes=$start-$end"
        return NanoHTTPD.newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, "text/html", range)
      }
    }
  }

  val scope = CoroutineScope(Dispatchers.IO)
  var job: Job? = null
  /**
   * Checked by serve before each request; set by loadSessionMedia and cleared by reset.
   */
  var ready = false

  /**
   * Starts serving for a cast session; the server answers requests once this has run.
   */
  fun loadSessionMedia() {
    SafeStartContinuation(this).run()
    // ready mirrors whether the start attempt left the server running, because
    // SafeStartContinuation logs I/O failures instead of throwing them.
    ready = isAlive
  }

  /**
   * Stops serving when the cast session ends.
   */
  fun resetActions() {
    // Leaves ready untouched; reset is what clears it.
    SafeStopContinuation(this).run()
  }

  /**
   * Marks the server as not loaded, so the next session starts it again.
   */
  fun reset() {
    ready = false
    job = null
  }

  override fun serve(session: IHTTPSession): Response {
    val uri: String? = session.uri
    val parameters = session.parameters

    var response: Response? = null
    // The albumart check runs before the song check, and both are substring matches on the request
    // path.
    if (!ready) {
      Logger2.error("WebServer", "Returning INTERNAL_ERROR response")
      response = NanoHTTPD.newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/html", "Server not ready")
    } else if (uri!!.contains("albumart")) {
      // Only the first value of each query parameter is used; if either parameter is missing, no
      // response is set and NOT_FOUND is returned.
      val sourceId = parameters["source_id"]?.getOrNull(0)
      val fileId = parameters["file_id"]?.getOrNull(0)
      if (sourceId != null && fileId != null) {
        val artworkUri = AppUtil.getAlbumArtUri(fileId, sourceId)
        val responseStatus = Response.Status.OK
        try {
          val afd = context.contentResolver.openAssetFileDescriptor(artworkUri, "r")
          // A null descriptor is turned into FileNotFoundException so that it reaches the same
          // default-artwork fallback.
          if (afd != null) {
            val inputStream = afd.createInputStream()!!
            response = NanoHTTPD.newFixedLengthResponse(responseStatus, "image/*", inputStream, afd.length)
          } else {
            throw FileNotFoundException("artworkUri = $artworkUri")
          }
        } catch (e: FileNotFoundException) {
          // Serves the bundled default image with its length taken from available(); if this
          // fails, the response stays null and becomes NOT_FOUND.
          try {
            // Default album art
            val inputStream = context.resources.openRawResource(2131886086)
            val requestLength = inputStream.available().toLong()
            response = NanoHTTPD.newFixedLengthResponse(responseStatus, "image/*", inputStream, requestLength)
          } catch (e: Exception) {
            Logger2.errorWithCause("WebServer", "Error creating default artwork", e)
          }

        } catch (e: Exception) {
          Logger2.errorWithCause("WebServer", "Artwork = $artworkUri", e)
        }

      }
    } else if (uri.contains("song")) {
      val sourceId = parameters["source_id"]?.getOrNull(0)
      val fileId = parameters["file_id"]?.getOrNull(0)
      if (sourceId != null && fileId != null) {
        try {
          // Any exception while resolving or streaming is logged and ends in NOT_FOUND, including
          // the file-not-found errors that serveSongStream rethrows.
          val source = ArtworkSource.Default(fileId, sourceId).resolveSource()
          response = serveSongStream(fileId, source, session, 0)
        } catch (e: Exception) {
          Logger2.errorWithCause("WebServer", "songId = $fileId, sourceId = $sourceId", e)
        }

      }
    }
    if (response == null) {
      Logger2.error("WebServer", "Returning NOT_FOUND response")
      response = NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, "text/html", "File not found")
    }
    return response
  }

  /**
   * Works out the file length and byte range, then streams that range. Each retry calls this
   * method again with retryCount + 1, so an I/O error other than file-not-found is retried up to
   * three times before it is rethrown.
   */
  private fun serveSongStream(fileId: String, source: MusicSource, session: IHTTPSession, retryCount: Int): Response {
    var fileLengthString: String? = null
    // The file length is stored in the session's header map under file_size at the end of this
    // block, so a retry on the same session skips the database lookup.
    for (k in session.headers.keys) {
      when (k) {
        "file_size" -> fileLengthString = session.headers[k]
      }
    }

    val context: Context = context
    if (fileLengthString == null) {
      val cursor = DatabaseRepository.readableDatabase().query("my_songs",
              arrayOf("file_size"),
              "file_id = ? AND source_id = ?",
              arrayOf(fileId, source.id),
              null, null, null)
      // When several rows match, the last row's size wins; with no rows the size stays 0, which
      // triggers the source lookup below.
      var fileSize = 0L
      cursor?.use {
        while (it.moveToNext()) {
          fileSize = it.getLongOrDefault("file_size")
        }
      }
      fileLengthString = fileSize.toString()
      if (fileLengthString.toInt() <= 0) {
        Logger2.debug("WebServer", "Invalid fileLength in database, fetching from ${source.id}")
        // Asks the source for the size when the stored value is not positive.
        fileLengthString = source.getFileSize(context, fileId).toString()
      }

      session.headers["file_size"] = fileLengthString
    }
    val fileLength = java.lang.Long.parseLong(fileLengthString)
    // A missing Range header is treated as bytes=0- and stored for retries; substring(6) drops the
    // "bytes=" prefix, so "bytes=500-999" becomes "500-999".
    val rangeHeader = run {
      // Range in HTTP request header
      var rangeHeader: String? = null
      for (k in session.headers.keys) {
        when (k) {
          "range" -> rangeHeader = session.headers[k]
        }
      }
      if (rangeHeader == null) {
        rangeHeader = "bytes=0-"
        session.headers.put("range", rangeHeader)
      }
      rangeHeader.trim().substring(6)
    }
    var start = 0L
    // The defaults cover the whole file: start 0 and end fileLength - 1.
    var end = fileLength - 1
    // A suffix range counts back from the end: on a 5000-byte file, -500 gives start 4500 and end
    // 4999.
    if (rangeHeader.startsWith("-")) {
      // For example: -500, return the final 500 bytes.
      start = fileLength - rangeHeader.substring(1).toLong()
    } else {
      // For example: 1000-2000, return bytes from 1000 to 2000.
      // For example: 500-, return bytes starting at 500 up to the final byte
      val ranges = rangeHeader.split("-")
      start = ranges[0].toLong()
      if (ranges.size > 1) {
        // An empty end part, as in 500-, fails toLongOrNull and keeps end at the last byte.
        end = ranges[1].toLongOrNull() ?: end
      }
    }

    // Clamps end to the last byte, so 0-9999 on a 5000-byte file becomes 0-4999; a start past end
    // is left for partialResponse to answer with 416.
    end = if (end > fileLength - 1) fileLength - 1 else end
    Logger2.debug("WebServer", "Audio Stream Range = $start to $end")

    Logger2.debug("WebServer", "createAudioStream: sourceId = ${source.id}, fileId = $fileId, Range = [$start-$end], fileSize = $fileLength")
    return try {
      val stream = createAudioStream(context, fileId, source.id, Pair(start, end))
      partialResponse(stream, fileLength, start, end)
    } catch (e: IOException) {
      // File-not-found errors are rethrown at once without retry, whether they come as
      // FileNotFoundException or as a DataSourceException with that reason.
      if (e is FileNotFoundException || (e is DataSourceException && e.reason == PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND)) {
        throw e
      } else if (retryCount < 3) {
        Logger2.errorWithCause("WebServer", "retryCount = $retryCount", e)
        serveSongStream(fileId, source, session, retryCount + 1)
      } else {
        throw e
      }
    }
  }

}
