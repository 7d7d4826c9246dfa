/*
 * Converts between ExoPlayer media items and Cast queue items for the ExoPlayer Cast extension. On
 * the way out, an item tagged with a Song becomes a music-track MediaInfo whose stream and artwork
 * URLs point at this device's local address on port 5000. Any other item keeps its own URI and
 * gets movie-type metadata that holds only its title. Both paths attach custom data from
 * MediaItemJson. The reverse conversion rebuilds the item from that custom data's "mediaItem"
 * object alone, so only the URI, title, mime type and DRM settings survive a round trip.
 */
package app.cast

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ext.cast.MediaItemConverter as CastMediaItemConverter
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaQueueItem
import com.google.android.gms.common.images.WebImage
import java.net.MalformedURLException
import java.net.URL
import java.util.HashMap
import java.util.UUID
import app.model.Song
import org.json.JSONException
import org.json.JSONObject
import app.util.AppUtil
import app.util.Logger2

class MediaItemConverter : CastMediaItemConverter {
  /**
   * Requires a local configuration with a mime type: a missing mime type throws
   * IllegalArgumentException, and a missing local configuration fails at the non-null assertion.
   */
  override fun toMediaQueueItem(mediaItem: MediaItem): MediaQueueItem {
    val localConfiguration = mediaItem.localConfiguration!!
    val mimeType = localConfiguration.mimeType ?: throw IllegalArgumentException("The item must specify its mimeType")
    // The tag chooses the branch: a Song gets URLs that WebServer answers, and anything else falls
    // through to the generic branch below.
    val localMediaItem = localConfiguration.tag

    var mediaInfo: MediaInfo? = null
    if (localMediaItem is Song) {
      val song = localMediaItem
      var pageStartUrl: URL? = null
      try {
        // Builds the base from the local address, the http scheme and port 5000, which is the port
        // WebServer listens on; the empty file part lets the paths below be appended directly.
        pageStartUrl = URL("http", AppUtil.getLocalIpAddress(), 5000, "")
      } catch (e: MalformedURLException) {
        Logger2.logError("SPMediaItemConverter", e)
      }
      // Both URLs carry file_id and source_id as query parameters, which WebServer.serve reads
      // back; the stream path matches its "song" check and the artwork path matches its "albumart"
      // check.
      val streamUrl = ("$pageStartUrl/song?file_id=${song.fileId}&source_id=${song.sourceId}")
      val artworkUrl = ("$pageStartUrl/albumart?file_id=${song.fileId}&source_id=${song.sourceId}")
      val imgList: MutableList<WebImage> = mutableListOf()
      imgList.add(WebImage(Uri.parse(artworkUrl)))
      // Music-track metadata carries the title, artist and album, plus the single artwork image
      // built above.
      val gMSMediaMetaData = MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK)
      gMSMediaMetaData.putString(MediaMetadata.KEY_TITLE, song.title)
      gMSMediaMetaData.putString(MediaMetadata.KEY_ARTIST, song.artistName)
      gMSMediaMetaData.putString(MediaMetadata.KEY_ALBUM_TITLE, song.albumName)
      for (img in imgList) {
        gMSMediaMetaData.addImage(img)
      }
      // The stream type is buffered and the content type is the item's own mime type; the custom
      // data is what lets toMediaItem rebuild the item later.
      mediaInfo =
              MediaInfo.Builder(streamUrl)
                      .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                      .setContentType(mimeType)
                      .setMetadata(gMSMediaMetaData)
                      .setCustomData(MediaItemJson.getCustomData(mediaItem))
                      .build()
    }

    // Reached for every non-Song item: the item's URI is sent unchanged, and only its title, when
    // present, is copied into the metadata.
    if (mediaInfo == null) {
      val gMSMediaMetaData = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)
      val title = mediaItem.mediaMetadata.title
      if (title != null) {
        gMSMediaMetaData.putString(MediaMetadata.KEY_TITLE, title.toString())
      }
      val uri = localConfiguration.uri.toString()

      mediaInfo =
              MediaInfo.Builder(uri)
                      .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                      .setContentType(mimeType)
                      .setMetadata(gMSMediaMetaData)
                      .setCustomData(MediaItemJson.getCustomData(mediaItem))
                      .build()
    }

    // Only the MediaInfo is set; all other queue-item options keep the builder's defaults.
    return MediaQueueItem.Builder(mediaInfo).build()
  }

  /**
   * Reverses toMediaQueueItem using only the custom data's "mediaItem" object. A queue item
   * without media or custom data fails a non-null assertion, and malformed JSON is rethrown as
   * RuntimeException.
   */
  override fun toMediaItem(castMediaQueueItem: MediaQueueItem): MediaItem {
    val mediaInfo = castMediaQueueItem.media!!
    val customData = mediaInfo.customData!!
    try {
      val mediaItemJson = customData.getJSONObject("mediaItem")
      val mediaItemBuilder = MediaItem.Builder()
      // uri is the one required key; getString throws JSONException when it is absent, while
      // title, mimeType and drmConfiguration are each read only if present.
      mediaItemBuilder.setUri(Uri.parse(mediaItemJson.getString("uri")))
      if (mediaItemJson.has("title")) {
        mediaItemBuilder.setMediaMetadata(
          com.google.android.exoplayer2.MediaMetadata.Builder().setTitle(mediaItemJson.getString("title")).build()
        )
      }
      if (mediaItemJson.has("mimeType")) {
        mediaItemBuilder.setMimeType(mediaItemJson.getString("mimeType"))
      }
      if (mediaItemJson.has("drmConfiguration")) {
        val drmConfigurationJson = mediaItemJson.getJSONObject("drmConfiguration")
        MediaItemJson.populateDrmConfiguration(drmConfigurationJson, mediaItemBuilder)
      }

      return mediaItemBuilder.build()
    } catch (e: JSONException) {
      throw RuntimeException(e)
    }
  }

  /**
   * Serializes MediaItem fields to JSON for Cast custom data and parses the DRM part back;
   * getMediaItemJson and populateDrmConfiguration share the keys uuid, licenseUri and
   * requestHeaders.
   */
  object MediaItemJson {
    /**
     * Wraps the item under "mediaItem" and adds "exoPlayerConfig" only for Widevine or PlayReady
     * DRM; JSON errors become RuntimeException.
     */
    fun getCustomData(mediaItem: MediaItem): JSONObject {
      val json = JSONObject()
      try {
        json.put("mediaItem", getMediaItemJson(mediaItem))
        val exoPlayerConfigJson = getPlayerConfigJson(mediaItem)
        if (exoPlayerConfigJson != null) {
          json.put("exoPlayerConfig", exoPlayerConfigJson)
        }
      } catch (e: JSONException) {
        throw RuntimeException(e)
      }
      return json
    }

    @Throws(JSONException::class)
    fun getMediaItemJson(mediaItem: MediaItem): JSONObject {
      val json = JSONObject()
      // JSONObject.put with a null value removes the key, so a missing title or mime type leaves
      // the key out, and toMediaItem's has checks rely on that.
      json.put("title", mediaItem.mediaMetadata.title)
      val localConfiguration = mediaItem.localConfiguration!!
      json.put("uri", localConfiguration.uri.toString())
      json.put("mimeType", localConfiguration.mimeType)
      val drmConfiguration = localConfiguration.drmConfiguration
      if (drmConfiguration != null) {
        val drmConfigurationJson = JSONObject()
        // Stores the scheme UUID; populateDrmConfiguration reads it back as a string and parses it
        // with UUID.fromString.
        drmConfigurationJson.put("uuid", drmConfiguration.scheme)
        drmConfigurationJson.put("licenseUri", drmConfiguration.licenseUri)
        val requestHeaders = drmConfiguration.licenseRequestHeaders
        drmConfigurationJson.put("requestHeaders", JSONObject(requestHeaders))
        json.put("drmConfiguration", drmConfigurationJson)
      }
      return json
    }

    @Throws(JSONException::class)
    fun getPlayerConfigJson(mediaItem: MediaItem): JSONObject? {
      // Returns null for items without DRM or with a scheme other than Widevine or PlayReady, and
      // getCustomData then omits the key.
      val drmConfiguration = mediaItem.localConfiguration?.drmConfiguration ?: return null

      val drmScheme: String
      val uuid: UUID = drmConfiguration.scheme
      if (C.WIDEVINE_UUID == uuid) {
        drmScheme = "widevine"
      } else if (C.PLAYREADY_UUID == uuid) {
        drmScheme = "playready"
      } else {
        return null
      }

      val exoPlayerConfigJson = JSONObject()
      // withCredentials is set to false; licenseUrl and headers are added only when present, so an
      // empty header map produces no headers key.
      exoPlayerConfigJson.put("withCredentials", false)
      exoPlayerConfigJson.put("protectionSystem", drmScheme)
      val drmLicenseUrl = drmConfiguration.licenseUri

      if (drmLicenseUrl != null) {
        exoPlayerConfigJson.put("licenseUrl", drmLicenseUrl)
      }
      val drmRequestHeaders = drmConfiguration.licenseRequestHeaders
      if (!drmRequestHeaders.isEmpty()) {
        exoPlayerConfigJson.put("headers", JSONObject(drmRequestHeaders))
      }
      return exoPlayerConfigJson
    }

    @Throws(JSONException::class)
    fun populateDrmConfiguration(json: JSONObject, mediaItemBuilder: MediaItem.Builder) {
      // Rebuilds the DRM configuration from the scheme UUID string, the license URI and the header
      // object; each getString or getJSONObject throws JSONException when its key is missing, and
      // toMediaItem turns that into RuntimeException.
      val drmConfigurationBuilder = MediaItem.DrmConfiguration.Builder(
              UUID.fromString(json.getString("uuid")))
      val licenseUriString = json.getString("licenseUri")
      drmConfigurationBuilder.setLicenseUri(licenseUriString?.let { Uri.parse(it) })

      val requestHeadersJson = json.getJSONObject("requestHeaders")
      val requestHeaders: MutableMap<String, String> = HashMap()
      val iterator = requestHeadersJson.keys()
      // Copies each header value as a string into a new map.
      while (iterator.hasNext()) {
        val key = iterator.next()
        requestHeaders[key] = requestHeadersJson.getString(key)
      }
      drmConfigurationBuilder.setLicenseRequestHeaders(requestHeaders)
      mediaItemBuilder.setDrmConfiguration(drmConfigurationBuilder.build())
    }
  }
}
