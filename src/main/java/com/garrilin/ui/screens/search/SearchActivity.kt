/*
 * Opens a filtered search screen whose filters come from the launching intent and from a row of
 * chips. onCreate builds one SearchState fragment and copies each album, artist, genre, folder or
 * playlist extra that is present into it. For each such extra it adds a closable chip whose click
 * listener gets the fragment, the activity and that chip. Four preset chips get checked-change
 * listeners bound to the same SearchState, which is then committed into contentFrameLayout. Every
 * field is set before the commit, so the values are in place before the fragment attaches.
 */
package com.garrilin.ui.screens.search

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import app.ui.songs.BaseActivity
import com.google.android.material.chip.Chip
import com.garrilin.R
import app.databinding.FilterChipsBinding
import app.menu.dispatch.dpToPx
import app.menu.dispatch.getParcelableExtraCompat
import app.menu.dispatch.resolveColorAttr
import app.model.Album
import app.model.Artist
import app.model.Folder
import app.model.Genre
import app.model.Playlist
import app.ui.search.AlbumChipRemoveListener
import app.ui.search.AlbumCheckedListener
import app.ui.search.ArtistChipRemoveListener
import app.ui.search.ArtistCheckedListener
import app.ui.search.GenreChipRemoveListener
import app.ui.search.GenreCheckedListener
import app.ui.search.TitleChipRemoveListener
import app.ui.search.TitleCheckedListener
import app.ui.search.YearChipRemoveListener

class SearchActivity : BaseActivity() {
    lateinit var viewBinding: FilterChipsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = FilterChipsBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        setSupportActionBar(viewBinding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = ""

        // Every extra, chip and listener below shares this single instance, so it has to be the
        // one committed at the end.
        val searchFragment = SearchState()
        var album: Album? = intent?.getParcelableExtraCompat("extra_album", Album::class.java)
        if (album != null) {
            searchFragment.album = album
            // updateMode is passed the fragment's current mode after each field is set. Each extra
            // that is present therefore makes one call, in the order album, artist, genre, folder,
            // playlist.
            searchFragment.updateMode(searchFragment.mode)
            val albumChip = createChip(album.albumName)
            albumChip.setOnClickListener(TitleChipRemoveListener(searchFragment, this, albumChip))
            viewBinding.chipGroup.addView(albumChip)
            // An album extra hides chipAll, an artist extra hides chipFavorites and a genre extra
            // hides chipRecent. Folder and playlist extras hide no preset chip.
            viewBinding.chipAll.visibility = View.GONE
        }

        intent?.getParcelableExtraCompat("extra_artist", Artist::class.java)?.also { artist ->
            searchFragment.artist = artist
            searchFragment.updateMode(searchFragment.mode)
            val artistChip = createChip(artist.artistName)
            artistChip.setOnClickListener(AlbumChipRemoveListener(searchFragment, this, artistChip))
            viewBinding.chipGroup.addView(artistChip)
            viewBinding.chipFavorites.visibility = View.GONE
        }

        intent?.getParcelableExtraCompat("extra_genre", Genre::class.java)?.also { genre ->
            searchFragment.genre = genre
            searchFragment.updateMode(searchFragment.mode)
            val genreChip = createChip(genre.displayName)
            genreChip.setOnClickListener(ArtistChipRemoveListener(searchFragment, this, genreChip))
            viewBinding.chipGroup.addView(genreChip)
            viewBinding.chipRecent.visibility = View.GONE
        }

        intent?.getParcelableExtraCompat("extra_folder", Folder::class.java)?.also { folder ->
            searchFragment.folder = folder
            searchFragment.updateMode(searchFragment.mode)
            val genreChip = createChip(folder.name)
            genreChip.setOnClickListener(GenreChipRemoveListener(searchFragment, this, genreChip))
            viewBinding.chipGroup.addView(genreChip)
        }

        intent?.getParcelableExtraCompat("extra_playlist", Playlist::class.java)?.also { year ->
            searchFragment.playlist = year
            searchFragment.updateMode(searchFragment.mode)
            val yearChip = createChip(year.name)
            yearChip.setOnClickListener(YearChipRemoveListener(searchFragment, this, yearChip))
            viewBinding.chipGroup.addView(yearChip)
        }

        // Each preset chip forwards its checked changes to the same SearchState that the intent
        // chips write to.
        viewBinding.chipDownloads.setOnCheckedChangeListener(TitleCheckedListener(searchFragment))
        viewBinding.chipAll.setOnCheckedChangeListener(AlbumCheckedListener(searchFragment))
        viewBinding.chipFavorites.setOnCheckedChangeListener(ArtistCheckedListener(searchFragment))
        viewBinding.chipRecent.setOnCheckedChangeListener(GenreCheckedListener(searchFragment))

        // commit() only schedules the replace, so the fragment attaches after onCreate returns. A
        // recreated activity drops its restored fragment for this one, which the chips are bound to.
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.contentFrameLayout, searchFragment)
        transaction.commit()
    }

    /**
     * Home triggers back navigation and returns false, so the item is reported as unhandled. Every
     * other item goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return false
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds a closable chip labelled chipName, with its text and close-icon colors read from the
     * colorOnSurface and colorControlNormal theme attributes.
     */
    fun createChip(chipName: String): Chip {
        val chip = Chip(this)
        chip.text = chipName
        val textColor = resolveColorAttr(R.attr.colorOnSurface)
        chip.setTextColor(textColor)
        // closeIconSize is given in pixels, so the 20 is converted by dpToPx first.
        chip.closeIconSize = 20.dpToPx().toFloat()
        chip.closeIcon = getDrawable(R.drawable.ic_cancel)
        chip.closeIconTint = ColorStateList.valueOf(resolveColorAttr(R.attr.colorControlNormal))
        chip.isCloseIconVisible = true
        return chip
    }

    companion object {
        const val DEFAULT_VALUE: Int = 0
    }
}
