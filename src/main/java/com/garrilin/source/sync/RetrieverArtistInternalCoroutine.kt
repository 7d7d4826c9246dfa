/*
 * Looks up each artist named by an artist request in a remote catalogue and stores what it finds.
 * Names are loaded off the main thread and handled one at a time: a one-result search, an optional
 * detail fetch, then a database insert. Progress goes through the retriever's callback before each
 * search and after each insert. The run stops early only through an exception; otherwise it
 * returns true.
 */
package com.garrilin.source.sync

import android.content.Context
import discogs.GetArtistCall
import discogs.SearchCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import app.networking.NetworkException
import app.repository.ArtistInfoInsert
import app.repository.ArtistNamesLoader
import music.requests.MediaRequest
import app.util.Logger2

class RetrieverArtistInternalCoroutine(
    private val request: MediaRequest.Artist,
    private val retriever: MetadataRetriever,
    private val appContext: Context
) {

    suspend operator fun invoke(): Boolean {
        val artistNames = withContext(Dispatchers.IO) {
            ArtistNamesLoader(request).load()
        }

        // The index is zero-based, so for three names the callback sees (3, 0, name), (3, 1, name)
        // and (3, 2, name).
        artistNames.forEachIndexed { index, artistName ->

            retriever.callback?.onTrackProgress(artistNames.size, index, artistName)

            // A lost connection aborts the whole run; any other failure only skips this artist
            val searchResponse = try {
                withContext(Dispatchers.IO) {
                    SearchCall(
                        perPage = 1,
                        query = artistName,
                        type = "artist",
                        context = appContext
                    ).execute()
                }
            } catch (exception: NetworkException.ConnectionException) {
                throw exception
            } catch (exception: Exception) {
                Logger2.logError("MetadataRetriever", exception)
                null
            }

            val searchResult = searchResponse?.items?.firstOrNull()

            if (searchResult != null) {
                // This check is outside the try, so a result of another type throws and ends the
                // whole run instead of skipping this artist.
                check(searchResult.type == "artist") { "Invalid type ${searchResult.type}" }

                var realName: String? = null
                var profile: String? = null
                var thumb: String? = searchResult.imageUrl

                // Details are fetched only when the request carries a name, and a failure here is
                // not caught, so it ends the run. The first cover replaces the search image, which
                // means thumb becomes null when the artist has no covers.
                if (request.name != null) {
                    val artistInfo = withContext(Dispatchers.IO) {
                        GetArtistCall(searchResult.id, appContext).execute()
                    }
                    realName = artistInfo.realName
                    profile = artistInfo.profile
                    thumb = artistInfo.covers.firstOrNull()?.imageUrl
                }

                withContext(Dispatchers.IO) {
                    // A missing real name or profile is stored as an empty string, while thumb may
                    // stay null.
                    ArtistInfoInsert(searchResult.id, artistName, realName.orEmpty(), profile.orEmpty(), thumb).invoke()
                }

                retriever.callback?.onSongId(artistName)
            }

            // Pause between lookups, but not after the last artist
            if (index != artistNames.lastIndex) {
                delay(2500L)
            }
        }

        return true

    }
}
