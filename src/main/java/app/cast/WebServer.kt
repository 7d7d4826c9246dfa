package app.cast

import F6.a_2
import X1.n_2
import X1.y_2
import android.content.Context
import app.config.CursorUtils
import extensions.getMainApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import app.repository.DatabaseRepository
import source.Identity
import source.MusicSource
import app.util.AppUtil
import app.util.Logger2
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Collections

/**
 * This registers an HTTP server to serve audio stream and album art on the network.
 * Chromecast device(s) make requests to this server to fetch the resources therefore enabling playback on Google Cast devices.
 */
class WebServer(private val context: Context) : a_2() {
  companion object {
    private fun createAudioStream(context: Context, fileId: String, sourceId: String, range: Pair<Long, Long>): X1.l_2 {
      val mainApplication = context.getMainApplication()!!
      if (mainApplication.player == null) {
        mainApplication.initPlayer()
      }

      val dataSource = mainApplication.mediaSourceFactory!!.a()
      val uri = AppUtil.buildSongUri(fileId, sourceId)
      val dataSpec = n_2(uri, 0L, 1, null, Collections.emptyMap(), 0L, -1L, uri.toString(), 0)
      val dataSourceInputStream = X1.l_2(dataSource, dataSpec)
      try {
        dataSourceInputStream.a()
        dataSourceInputStream.skip(range.first)
      } catch (e: Exception) {
        dataSourceInputStream.close()
        throw e
      }

      return dataSourceInputStream
    }

    private fun partialResponse(inputStream: X1.l_2, fileLength: Long, start: Long, end: Long): a_2.l_2 {
      if (start <= end) {
        val requestLength = end - start + 1
        return a_2.l_2(a_2.l_2.d_2.PARTIAL_CONTENT, "audio/*", inputStream, requestLength).apply {
          e["Content-Length"] = requestLength.toString()
          e["Content-Range"] = "bytes $start-$end/$fileLength"
          e["Content-Type"] = "audio/*"
        }
      } else {
        try {
          inputStream.close()
        } catch (e: Exception) {
          // Do nothing
        }

        val range = "bytes=$start-$end"
        return a_2.c(a_2.l_2.d_2.RANGE_NOT_SATISFIABLE, "text/html", range)
      }
    }
  }

  private val scope = CoroutineScope(Dispatchers.IO)
  private var job: Job? = null
  private var ready = false

  override fun e(session: a_2.j_2): a_2.l_2 {
    val uri: String? = session.f
    val parameters = session.h

    var response: a_2.l_2? = null
    if (!ready) {
      Logger2.error("WebServer", "Returning INTERNAL_ERROR response")
      response = a_2.c(a_2.l_2.d_2.INTERNAL_ERROR, "text/html", "Server not ready")
    } else if (uri!!.contains("albumart")) {
      val sourceId = parameters["source_id"]?.getOrNull(0)
      val fileId = parameters["file_id"]?.getOrNull(0)
      if (sourceId != null && fileId != null) {
        val artworkUri = AppUtil.getAlbumArtUri(fileId, sourceId)
        val responseStatus = a_2.l_2.d_2.OK
        try {
          val afd = context.contentResolver.openAssetFileDescriptor(artworkUri, "r")
          if (afd != null) {
            val inputStream = afd.createInputStream()!!
            response = a_2.l_2(responseStatus, "image/*", inputStream, afd.length)
          } else {
            throw FileNotFoundException("artworkUri = $artworkUri")
          }
        } catch (e: FileNotFoundException) {
          try {
            // Default album art
            val inputStream = context.resources.openRawResource(2131886086)
            val requestLength = inputStream.available().toLong()
            response = a_2.l_2(responseStatus, "image/*", inputStream, requestLength)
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
          val source = Identity.Resolver.resolve(Identity.Id(sourceId))
          response = serveSongStream(fileId, source, session, 0)
        } catch (e: Exception) {
          Logger2.errorWithCause("WebServer", "songId = $fileId, sourceId = $sourceId", e)
        }

      }
    }
    if (response == null) {
      Logger2.error("WebServer", "Returning NOT_FOUND response")
      response = a_2.c(a_2.l_2.d_2.NOT_FOUND, "text/html", "File not found")
    }
    return response
  }

  private fun serveSongStream(fileId: String, source: MusicSource, session: a_2.j_2, retryCount: Int): a_2.l_2 {
    var fileLengthString: String? = null
    for (k in session.i.keys) {
      when (k) {
        "file_size" -> fileLengthString = session.i[k]
      }
    }

    val context: Context = context
    if (fileLengthString == null) {
      val cursor = DatabaseRepository.getDatabase().query("my_songs",
              arrayOf("file_size"),
              "file_id = ? AND source_id = ?",
              arrayOf(fileId, source.id),
              null, null, null)
      var fileSize = 0L
      cursor?.use {
        while (it.moveToNext()) {
          fileSize = CursorUtils.getLongOrDefault(it, "file_size")
        }
      }
      fileLengthString = fileSize.toString()
      if (fileLengthString.toInt() <= 0) {
        Logger2.debug("WebServer", "Invalid fileLength in database, fetching from ${source.id}")
        fileLengthString = source.getFileSize(context, fileId).toString()
      }

      session.i["file_size"] = fileLengthString
    }
    val fileLength = java.lang.Long.parseLong(fileLengthString)
    val rangeHeader = run {
      // Range in HTTP request header
      var rangeHeader: String? = null
      for (k in session.i.keys) {
        when (k) {
          "range" -> rangeHeader = session.i[k]
        }
      }
      if (rangeHeader == null) {
        rangeHeader = "bytes=0-"
        session.i.put("range", rangeHeader)
      }
      rangeHeader.trim().substring(6)
    }
    var start = 0L
    var end = fileLength - 1
    if (rangeHeader.startsWith("-")) {
      // For example: -500, return the final 500 bytes.
      start = fileLength - rangeHeader.substring(1).toLong()
    } else {
      // For example: 1000-2000, return bytes from 1000 to 2000.
      // For example: 500-, return bytes starting at 500 up to the final byte
      val ranges = rangeHeader.split("-")
      start = ranges[0].toLong()
      if (ranges.size > 1) {
        end = ranges[1].toLongOrNull() ?: end
      }
    }

    end = if (end > fileLength - 1) fileLength - 1 else end
    Logger2.debug("WebServer", "Audio Stream Range = $start to $end")

    Logger2.debug("WebServer", "createAudioStream: sourceId = ${source.id}, fileId = $fileId, Range = [$start-$end], fileSize = $fileLength")
    return try {
      val stream = createAudioStream(context, fileId, source.id, Pair(start, end))
      partialResponse(stream, fileLength, start, end)
    } catch (e: IOException) {
      if (e is FileNotFoundException || (e is y_2 && e.a == 2005)) {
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
