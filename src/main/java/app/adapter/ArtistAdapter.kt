/*
 * Shows a list of artists, binding each row's name, song and album counts and optional artwork,
 * and can swap in an image URL for one artist once its info has loaded. createViewHolder chooses
 * one of three row layouts from a flag and two settings read when the adapter is built.
 * onBindViewHolder reads the shared artists list by position. updateArtistInfo changes the same
 * list after suspending, so it checks the entry again before writing to it. Each holder clears its
 * image through artworkLoader when InflatingAdapter recycles it.
 */
package app.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.garrilin.R
import app.model.Artist
import app.repository.ArtistInfoLoader
import app.util.AppUtil
import app.util.SettingsStore
import app.viewmodels.ArtistViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ArtistAdapter : InflatingAdapter<RecyclerView.ViewHolder>() {
    /**
     * Backing list for getItemCount and onBindViewHolder; updateArtistInfo replaces entries in
     * place rather than adding or removing them.
     */
    var artists = ArrayList<Artist>()
    /**
     * Read once at construction; a missing preferences object or unset key gives true.
     */
    val showAlbumArt: Boolean = SettingsStore.preferences?.getBoolean("show_album_Art", true) ?: true

    /**
     * A value of 2 selects the grid cell, but only when useDefaultLayout is false and showAlbumArt
     * is true.
     */
    val spanCount: Int = SettingsStore.getListingItemSize()
    var useDefaultLayout = true

    var artworkLoader: RequestManager? = null
    @JvmField var dataSource: ArtistViewModel? = null

    override fun createViewHolder(parent: ViewGroup, inflater: LayoutInflater, viewType: Int): RecyclerView.ViewHolder {
        // Cases are tried in order: with useDefaultLayout false, showAlbumArt true and spanCount 2
        // the grid cell is used; with spanCount 1, or with artwork off, the list cell is used.
        val view = when {
            useDefaultLayout -> inflater.inflate(R.layout.default_list, parent, false)
            showAlbumArt && spanCount == 2 -> inflater.inflate(R.layout.cell_grid_artwork, parent, false)
            else -> inflater.inflate(R.layout.cell_list_artwork, parent, false)
        }
        return ArtistViewHolder(view)
    }

    /**
     * Returns false when no artist has this exact name, when the loader returns null, or when the
     * row changed during the load; otherwise replaces the row and returns true.
     */
    suspend fun updateArtistInfo(artistName: String): Boolean {
        // indexOfFirst gives -1 when no name matches, which the next check rejects.
        val position = withContext(Dispatchers.IO) {
            artists.indexOfFirst { it.artistName == artistName }
        }
        if (position < 0 || position >= artists.size) return false

        val artistInfo = withContext(Dispatchers.IO) {
            ArtistInfoLoader(artistName).load()
        }

        if (artistInfo == null) return false

        // The list may have changed while the load was suspended, so the entry is read again and
        // its name compared to keep the result off a different artist; getOrNull handles a list
        // that shrank.
        val currentArtist = artists.getOrNull(position)
        if (currentArtist == null || currentArtist.artistName != artistName) return false

        // Copies every field of the current entry except the third constructor argument, which
        // takes the first cover's URL, or null when covers is empty.
        artists[position] = Artist(
            currentArtist.artistId,
            currentArtist.artistName,
            artistInfo.covers.firstOrNull()?.imageUrl,
            currentArtist.artwork,
            currentArtist.albumCount,
            currentArtist.songCount,
            currentArtist.isDownloaded,
            currentArtist.isFavorite,
            currentArtist.isBlacklisted
        )

        // Rebinds only this row, which reloads its artwork.
        notifyItemChanged(position)
        return true
    }

    override fun getItemCount(): Int {
        return artists.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is ArtistViewHolder) return
        val artist = artists[position]
        val divider = holder.divider
        val menuButton = holder.menuButton
        val artistImage = holder.artwork
        holder.title.text = artist.getDisplayArtistName()
        holder.subtitle.text = TextUtils.concat(
            AppUtil.formatCount(artist.songCount, "Song"),
            ", ",
            AppUtil.formatCount(artist.albumCount, "Album")
        )
        // Artwork needs both the setting and a loader, and artistImage takes precedence over
        // artwork when it is non-null.
        if (showAlbumArt && artworkLoader != null) {
            holder.artwork.visibility = View.VISIBLE
            artworkLoader?.load(artist.artistImage ?: artist.artwork)?.centerCrop()?.into(artistImage)
        } else {
            holder.artwork.visibility = View.GONE
        }
        // Each visibility is set in both branches so a recycled row does not keep the previous
        // artist's state.
        if (artist.artistName.isBlank()) {
            menuButton.visibility = View.GONE
        } else {
            menuButton.visibility = View.VISIBLE
        }
        // divider is optional in the layout (found without !!), hence the ?. calls.
        if (artist.isDownloaded) {
            divider?.visibility = View.VISIBLE
        } else {
            divider?.visibility = View.GONE
        }
        holder.itemView.setOnClickListener(DelayedMenuClickListener(holder, artist))
        // The position is captured at bind time, not read when clicked.
        menuButton.setOnClickListener(DelayedRowClickListener(this, position))
    }

    /**
     * Inner so that releaseImage can reach the adapter's artworkLoader; each !! lookup throws at
     * creation if the inflated layout lacks that view.
     */
    inner class ArtistViewHolder(view: View) : BaseViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)!!
        val menuButton: Button = view.findViewById(R.id.button1)!!
        val artwork: ImageView = view.findViewById(R.id.cover)!!
        val divider: View? = view.findViewById(R.id.divider)
        val subtitle: TextView = view.findViewById(R.id.subtitle)!!

        override fun releaseImage() {
            artworkLoader?.clear(artwork)
        }
    }
}
