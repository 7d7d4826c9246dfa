/*
 * Writes edited metadata into an audio file's tag with jaudiotagger and commits it to disk. For
 * each text field, null leaves the field untouched, an empty string deletes it, and any other
 * value replaces it. Artwork is replaced when a new URI is given. It is deleted when there is no
 * URI and removeArtwork is set, and kept otherwise. Read, write and commit failures propagate to
 * the caller.
 */
package com.garrilin.source.sync

import android.content.Context
import android.net.Uri
import app.model.AudioTag
import app.util.GenreNames
import app.util.Logger2
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jaudiotagger.audio.AudioFileIO
import org.jaudiotagger.tag.FieldKey

internal suspend fun updateSongFile(
    file: File,
    newMetadata: AudioTag,
    newArtworkUri: Uri?,
    context: Context,
    removeArtwork: Boolean
) {
    val audioFile = AudioFileIO.read(file)
    // A tag is created when the file has none, so the setField and deleteField calls have a
    // target.
    val tag = audioFile.tagOrCreateAndSetDefault
    val title = newMetadata.title
    if (title != null) {
        if (title.isNotEmpty())
            tag.setField(FieldKey.TITLE, title)
        else
            tag.deleteField(FieldKey.TITLE)
    }
    val artist = newMetadata.artist
    if (artist != null) {
        if (artist.isNotEmpty())
            tag.setField(FieldKey.ARTIST, artist)
        else
            tag.deleteField(FieldKey.ARTIST)
    }
    val album = newMetadata.album
    if (album != null) {
        if (album.isNotEmpty())
            tag.setField(FieldKey.ALBUM, album)
        else
            tag.deleteField(FieldKey.ALBUM)
    }
    val albumArtist = newMetadata.albumArtist
    if (albumArtist != null) {
        if (albumArtist.isNotEmpty())
            tag.setField(FieldKey.ALBUM_ARTIST, albumArtist)
        else
            tag.deleteField(FieldKey.ALBUM_ARTIST)
    }
    val trackNumber = newMetadata.trackNumber
    if (trackNumber != null) {
        if (trackNumber.isNotEmpty())
            tag.setField(FieldKey.TRACK, trackNumber)
        else
            tag.deleteField(FieldKey.TRACK)
    }
    val year = newMetadata.year
    if (year != null) {
        if (year.isNotEmpty())
            tag.setField(FieldKey.YEAR, year)
        else
            tag.deleteField(FieldKey.YEAR)
    }
    // Genre goes through GenreNames first, so the written value is the name it returns, not the
    // raw genre.
    val genreName = GenreNames.getGenreName(newMetadata.genre)
    if (genreName != null) {
        if (genreName.isNotEmpty())
            tag.setField(FieldKey.GENRE, genreName)
        else
            tag.deleteField(FieldKey.GENRE)
    }
    if (newArtworkUri == null) {
        if (removeArtwork) {
            tag.deleteArtworkField()
        }
        audioFile.commit()
        return
    }
    // Artwork loading runs on the IO dispatcher, and createArtwork returns null on failure instead
    // of throwing.
    val coverArt = withContext(Dispatchers.IO) {
        createArtwork(newArtworkUri, context)
    }
    // If loading fails, the old artwork stays and the text changes are still committed.
    if (coverArt != null) {
        tag.setField(coverArt)
    } else {
        Logger2.error("MetadataRetriever", "Artwork Update Failed")
    }
    audioFile.commit()
}
