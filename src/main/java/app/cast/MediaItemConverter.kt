package app.cast

import O0.H0_2
import O0.r_2
import O0.y0_2
import V0.u_2
import android.net.Uri
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaQueueItem
import com.google.android.gms.common.images.WebImage
import h3.F_2
import java.net.MalformedURLException
import java.net.URL
import java.util.HashMap
import java.util.UUID
import app.model.Song
import org.json.JSONException
import org.json.JSONObject
import app.util.AppUtil
import app.util.Logger2

class MediaItemConverter : u_2 {
  override fun a(mediaItem: y0_2): MediaQueueItem {
    val localConfiguration = mediaItem.b!!
    val mimeType = localConfiguration.b ?: throw IllegalArgumentException("The item must specify its mimeType")
    val localMediaItem = localConfiguration.h

    var mediaInfo: MediaInfo? = null
    if (localMediaItem is Song) {
      val song = localMediaItem
      var pageStartUrl: URL? = null
      try {
        pageStartUrl = URL("http", AppUtil.getLocalIpAddress(), 5000, "")
      } catch (e: MalformedURLException) {
        Logger2.logError("SPMediaItemConverter", e)
      }
      val streamUrl = ("$pageStartUrl/song?file_id=${song.fileId}&source_id=${song.sourceId}")
      val artworkUrl = ("$pageStartUrl/albumart?file_id=${song.fileId}&source_id=${song.sourceId}")
      val imgList: MutableList<WebImage> = mutableListOf()
      imgList.add(WebImage(Uri.parse(artworkUrl)))
      val gMSMediaMetaData = MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK)
      gMSMediaMetaData.putString(MediaMetadata.KEY_TITLE, song.getTitle())
      gMSMediaMetaData.putString(MediaMetadata.KEY_ARTIST, song.getArtist())
      gMSMediaMetaData.putString(MediaMetadata.KEY_ALBUM_TITLE, song.album)
      for (img in imgList) {
        gMSMediaMetaData.addImage(img)
      }
      mediaInfo =
              MediaInfo.Builder(streamUrl)
                      .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                      .setContentType(mimeType)
                      .setMetadata(gMSMediaMetaData)
                      .setCustomData(MediaItemJson.a(mediaItem))
                      .build()
    }

    if (mediaInfo == null) {
      val gMSMediaMetaData = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)
      val title = mediaItem.d.a
      if (title != null) {
        gMSMediaMetaData.putString(MediaMetadata.KEY_TITLE, title.toString())
      }
      val uri = localConfiguration.a.toString()

      mediaInfo =
              MediaInfo.Builder(uri)
                      .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                      .setContentType(mimeType)
                      .setMetadata(gMSMediaMetaData)
                      .setCustomData(MediaItemJson.a(mediaItem))
                      .build()
    }

    return MediaQueueItem.Builder(mediaInfo).build()
  }

  override fun b(castMediaQueueItem: MediaQueueItem): y0_2 {
    val mediaInfo = castMediaQueueItem.a!!
    val customData = mediaInfo.r!!
    try {
      val mediaItemJson = customData.getJSONObject("mediaItem")
      val mediaItemBuilder = y0_2.b_2()
      mediaItemBuilder.b = Uri.parse(mediaItemJson.getString("uri"))
      if (mediaItemJson.has("title")) {
        val mediaMetadataBuilder = H0_2.a_2()
        mediaMetadataBuilder.a = mediaItemJson.getString("title")
        mediaItemBuilder.k = H0_2(mediaMetadataBuilder)
      }
      if (mediaItemJson.has("mimeType")) {
        mediaItemBuilder.c = mediaItemJson.getString("mimeType")
      }
      if (mediaItemJson.has("drmConfiguration")) {
        val drmConfigurationJson = mediaItemJson.getJSONObject("drmConfiguration")
        MediaItemJson.d(drmConfigurationJson, mediaItemBuilder)
      }

      return mediaItemBuilder.a()
    } catch (e: JSONException) {
      throw RuntimeException(e)
    }
  }

  object MediaItemJson {
    fun a(mediaItem: y0_2): JSONObject {
      val json = JSONObject()
      try {
        json.put("mediaItem", b(mediaItem))
        val exoPlayerConfigJson = c(mediaItem)
        if (exoPlayerConfigJson != null) {
          json.put("exoPlayerConfig", exoPlayerConfigJson)
        }
      } catch (e: JSONException) {
        throw RuntimeException(e)
      }
      return json
    }

    @Throws(JSONException::class)
    fun b(mediaItem: y0_2): JSONObject {
      val json = JSONObject()
      json.put("title", mediaItem.d.a)
      val localConfiguration = mediaItem.b!!
      json.put("uri", localConfiguration.a.toString())
      json.put("mimeType", localConfiguration.b)
      val drmConfiguration = localConfiguration.c
      if (drmConfiguration != null) {
        val drmConfigurationJson = JSONObject()
        drmConfigurationJson.put("uuid", drmConfiguration.a)
        drmConfigurationJson.put("licenseUri", drmConfiguration.b)
        val requestHeaders = drmConfiguration.c
        drmConfigurationJson.put("requestHeaders", JSONObject(requestHeaders))
        json.put("drmConfiguration", drmConfigurationJson)
      }
      return json
    }

    @Throws(JSONException::class)
    fun c(mediaItem: y0_2): JSONObject? {
      val drmConfiguration = mediaItem.b?.c ?: return null

      val drmScheme: String
      val uuid: UUID = drmConfiguration.a
      if (r_2.d == uuid) {
        drmScheme = "widevine"
      } else if (r_2.e == uuid) {
        drmScheme = "playready"
      } else {
        return null
      }

      val exoPlayerConfigJson = JSONObject()
      exoPlayerConfigJson.put("withCredentials", false)
      exoPlayerConfigJson.put("protectionSystem", drmScheme)
      val drmLicenseUrl = drmConfiguration.b

      if (drmLicenseUrl != null) {
        exoPlayerConfigJson.put("licenseUrl", drmLicenseUrl)
      }
      val drmRequestHeaders = drmConfiguration.c
      if (!drmRequestHeaders.isEmpty()) {
        exoPlayerConfigJson.put("headers", JSONObject(drmRequestHeaders))
      }
      return exoPlayerConfigJson
    }

    @Throws(JSONException::class)
    fun d(json: JSONObject, mediaItemBuilder: y0_2.b_2) {
      val drmConfigurationBuilder = y0_2.e_2.a_2(
              UUID.fromString(json.getString("uuid")))
      val licenseUriString = json.getString("licenseUri")
      drmConfigurationBuilder.b = licenseUriString?.let { Uri.parse(it) }

      val requestHeadersJson = json.getJSONObject("requestHeaders")
      val requestHeaders: MutableMap<String, String> = HashMap()
      val iterator = requestHeadersJson.keys()
      while (iterator.hasNext()) {
        val key = iterator.next()
        requestHeaders[key] = requestHeadersJson.getString(key)
      }
      drmConfigurationBuilder.c = F_2.a(requestHeaders)
      mediaItemBuilder.e = y0_2.e_2(drmConfigurationBuilder).a()
    }
  }
}
