package discogs.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The fields picked in the Discogs import dialog, handed back under "RESULT_DISCOGS_TAG".
 */
@Parcelize
class DiscogsResult(
    val artist: String?,
    val title: String?,
    val year: String?,
    val albumArtist: String?,
    val coverUrl: String?,
    val genre: String?,
    val label: String?,
    val comment: String?,
) : Parcelable
