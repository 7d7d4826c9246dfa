package com.garrilin.source.sync

import android.content.Context
import discogs.GetArtistCall
import discogs.SearchCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import logging.logError
import network.ApiException
import app.repository.ArtistInfoInsert
import app.repository.ArtistNamesLoader
import music.requests.MediaRequest

/**
 * Looks up each artist name from the request and stores the first search hit, reporting progress
 * per name.
 */
class RetrieverArtistInternalCoroutine(
    private val request: MediaRequest.ArtistRequest,
    private val retriever: MetadataRetriever,
    private val appContext: Context
) {

    suspend operator fun invoke(): Boolean {
        val artistNames = withContext(Dispatchers.IO) {
            ArtistNamesLoader(request).invoke()
        }

        artistNames.forEachIndexed { index, artistName ->

            retriever.callback?.onTrackProgress(artistNames.size, index, artistName)

            // Fatal API errors abort the whole run; any other failure only skips this artist
            val searchResponse = try {
                withContext(Dispatchers.IO) {
                    SearchCall(
                        pages = 1,
                        searchQuery = artistName,
                        type = "artist",
                        appContext
                    ).invoke()
                }
            } catch (exception: ApiException.Fatal) {
                throw exception
            } catch (exception: Exception) {
                logError("MetadataRetriever", exception)
                null
            }

            val searchResult = searchResponse?.results?.firstOrNull()

            if (searchResult != null) {
                // This throws IllegalStateException, which is not caught here, so an unexpected
                // type aborts the whole run rather than skipping the artist.
                check(searchResult.type == "artist") { "Invalid type ${searchResult.type}" }

                var name: String? = null
                var profile: String? = null
                var thumb: String? = searchResult.thumb

                // Errors from the artist lookup are not caught, so they abort the run. When this
                // lookup runs, its first image replaces the search thumbnail, even with null.
                if (request.name != null) {
                    val artistInfo = withContext(Dispatchers.IO) {
                        GetArtistCall(searchResult.id, appContext).invoke()
                    }
                    name = artistInfo.name
                    profile = artistInfo.profile
                    thumb = artistInfo.images.firstOrNull()?.uri
                }

                withContext(Dispatchers.IO) {
                    ArtistInfoInsert(searchResult.id, artistName, name, profile, thumb).invoke()
                }

                // Reported only when a result was stored; names with no search hit are skipped
                // silently.
                retriever.callback?.onSongId(artistName)
            }

            // Pause between lookups, but not after the last artist
            if (index != artistNames.lastIndex) {
                // With three artists this waits twice, 5 s in all.
                delay(2500L)
            }
        }

        return true

    }
}
