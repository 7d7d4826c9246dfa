/*
 * Loads image bytes from a URI and wraps them in a jaudiotagger Artwork for writing into an audio
 * tag. HTTP(S) URIs are fetched with HttpClient and other URIs are read through the content
 * resolver. The bytes then get a MIME type detected from their signature and the default picture
 * type. Any exception is logged and gives null, as do an error response and a stream that cannot
 * be opened.
 */
package com.garrilin.source.sync

import android.content.Context
import android.net.Uri
import app.networking.HttpClient
import app.networking.NetworkException
import app.util.Logger2
import org.jaudiotagger.tag.id3.valuepair.ImageFormats
import org.jaudiotagger.tag.images.AndroidArtwork
import org.jaudiotagger.tag.images.Artwork
import org.jaudiotagger.tag.reference.PictureTypes
import org.json.JSONException

internal suspend fun createArtwork(
    newArtworkUri: Uri,
    context: Context
): Artwork? {
    var artwork: Artwork? = null
    try {
        var data: ByteArray? = null
        // A scheme starting with "http" (http or https), ignoring case, takes the network path.
        // Every other scheme, including a null one, is opened through the content resolver.
        val isHttp = newArtworkUri.scheme != null &&
                newArtworkUri.scheme!!.startsWith("http", true)
        if (isHttp) {
            val response = HttpClient.get(context, newArtworkUri.toString(), null)
            // On an error response the body is only closed, so data stays null and the function
            // returns null.
            if (!response.isError()) {
                try {
                    data = response.readBytes()
                } catch (e: JSONException) {
                    throw NetworkException.ParsingException(e)
                } catch (e: Exception) {
                    throw NetworkException.UnknownException(e)
                } finally {
                    response.close()
                }
            } else {
                response.close()
            }
        } else {
            data = context.contentResolver
                .openInputStream(newArtworkUri)?.use { it.readBytes() }
        }
        if (data != null) {
            artwork = AndroidArtwork()
            artwork.binaryData = data
            artwork.mimeType = ImageFormats.getMimeTypeForBinarySignature(data)
            artwork.description = ""
            artwork.pictureType = PictureTypes.DEFAULT_ID
        }
    } catch (ex: Exception) {
        Logger2.errorWithCause(
            "MetadataRetriever", "newArtworkUri = $newArtworkUri", ex
        )
    }
    return artwork
}
