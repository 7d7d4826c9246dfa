package app.repository

import app.db.SqlHelpers

suspend fun cleatArtistInfo(artistName: String?): Int {
    // A null artistName removes every row from artist_info.
    return SqlHelpers.getInstance().writableDatabase.delete(
        "artist_info",
        if (artistName != null) "name = ?" else null,
        if (artistName != null) arrayOf(artistName) else null
    )
}
