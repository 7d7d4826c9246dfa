/*
 * Binds a list of songs into a RecyclerView, with an optional header row at adapter position 0 and
 * a choice of compact, large-art or standard row layouts. setTracks replaces the whole list, and
 * refreshTrack swaps one song in place after a repository lookup. onBindViewHolder fills each
 * TrackViewHolder from settings that are read once, at construction. Row clicks, menu clicks and
 * long presses go to listener objects that receive this adapter and the track index without the
 * header offset. selectedIds is shared state: toggleSelection edits it, binding paints rows from
 * it, and isSelectionActive decides whether a tap selects or plays.
 */
package app.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.bumptech.glide.signature.ObjectKey
import com.garrilin.R
import app.menu.dispatch.convertDateFormat
import app.menu.dispatch.resolveColorAttr
import app.menu.dispatch.showToastRes
import app.model.Song
import app.repository.SongRepository
import app.source.DownloadChecker
import app.ui.songs.BaseSongsFragment
import app.ui.views.VisualizerView
import app.util.AppUtil
import app.util.FileUtil
import app.util.SettingsStore
import com.garrilin.ui.views.visualizer.LineBarVisualizer
import com.garrilin.ui.views.visualizer.SquareBarVisualizer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import player.MusicPlayer

class TrackListAdapter2 : InflatingAdapter<RecyclerView.ViewHolder>() {
    /**
     * Optional; when it is null, rows are bound without artwork and releaseImage has no Glide
     * request to clear.
     */
    var glideManager: RequestManager? = null
    /**
     * Host used for the track menu and for updateActionMode after a selection change; both paths
     * skip their work when this is null.
     */
    @JvmField var fragment: BaseSongsFragment? = null
    /**
     * When true, the large-art header and row layouts are never chosen, and rows with a
     * track_number view show the number.
     */
    var showTrackNumber = false
    /**
     * Replaced only through setTracks (exported to Java as replaceTracks); refreshTrack only
     * overwrites single entries.
     */
    var tracks = ArrayList<Song>()
        private set

    /**
     * IDs of songs that are selected for some goal
     */
    val selectedIds = LinkedHashSet<Long>()

    /**
     * Read once for each adapter instance, like the preferences below, so a later settings change
     * only affects a new adapter. A value of 2 selects the large-art layouts.
     */
    private val largeGrid = SettingsStore.getListingItemSize()
    private val showDataTags = SettingsStore.preferences?.getBoolean("show_data_tags", false) ?: false
    val showAlbumArt = SettingsStore.preferences?.getBoolean("show_album_Art", true) ?: true

    init {
        SettingsStore.preferences?.getBoolean("display_visualizer_in_now_playing", false)
    }

    val highlightCurrent = SettingsStore.preferences?.getBoolean("highlight_current_playing_track", true) ?: true

    /**
     * Not read elsewhere in this class; it is kept for the owner and for listeners that receive
     * this adapter.
     */
    @JvmField var touchHelper: ItemTouchHelper? = null
    /**
     * swipeEnabled and dragEnabled are read in the TrackViewHolder constructor, so they must be
     * set before rows are created. swipeEnabled also turns a tap into a removal and makes
     * refreshTrack return false.
     */
    var swipeEnabled = false
    var dragEnabled = false
    var isCompactLayout = false
    /**
     * The header is counted only when the list is non-empty, so an empty list shows no rows at
     * all.
     */
    var showHeader = true
    @JvmField var selectionMode = false

    /**
     * With selection mode on but nothing selected this is false, so taps still play.
     */
    fun isSelectionActive(): Boolean {
        return selectionMode && selectedIds.isNotEmpty()
    }

    @SuppressLint("NotifyDataSetChanged")
    @JvmName("replaceTracks")
    fun setTracks(trackList: ArrayList<Song>) {
        // Keeps the caller's list instance without copying it, so later changes to that list
        // appear only after a notify call.
        this.tracks = trackList
        SettingsStore.preferences?.getBoolean("display_visualizer_in_now_playing", false)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // Example: 10 tracks with the header give 11 items; 0 tracks give 0 even with showHeader
        // on.
        return if (showHeader && tracks.isNotEmpty()) tracks.size + 1 else tracks.size
    }

    override fun getItemViewType(position: Int): Int {
        // Type 0 is the header and type 1 is a track; with the header off, every position is type
        // 1.
        return if (showHeader && position == 0) 0 else 1
    }

    override fun createViewHolder(group: ViewGroup, inflater: LayoutInflater, viewType: Int): RecyclerView.ViewHolder {
        val itemSize = largeGrid

        if (viewType == 0) {
            // Uses the same conditions as the large track rows, so the header matches the rows
            // beneath it.
            if (showAlbumArt && itemSize == 2 && !showTrackNumber) {
                val v = inflater.inflate(R.layout.layout_header_large_art, group, false)
                return HeaderViewHolder(v)
            }
            val vh = inflater.inflate(R.layout.layout_header, group, false)
            return HeaderViewHolder(vh)
        }

        // The compact layout takes priority; otherwise large art needs artwork on, size 2 and no
        // track numbers.
        return if (isCompactLayout) {
            val v = inflater.inflate(R.layout.layout_track_item_2_compact, group, false)
            TrackViewHolder(v)
        } else if (showAlbumArt && itemSize == 2 && !showTrackNumber) {
            val v = inflater.inflate(R.layout.layout_track_item_2_large, group, false)
            TrackViewHolder(v)
        } else {
            val v = inflater.inflate(R.layout.layout_track_item_2, group, false)
            TrackViewHolder(v)
        }
    }

    /**
     * Finds the first track that matches both fileId and sourceId, loads its current version from
     * SongRepository and notifies only that row. Returns false in swipe mode, when nothing
     * matches, when the lookup yields null, or when the index no longer holds the same file.
     */
    suspend fun refreshTrack(songUrl: String, sourceId: String): Boolean {
        if (swipeEnabled) return false

        val position = withContext(Dispatchers.IO) {
            tracks.indexOfFirst { it.fileId == songUrl && it.sourceId == sourceId }
        }
        // indexOfFirst returns -1 when no track matches.
        if (position < 0 || position >= tracks.size) return false

        val updatedTrack = SongRepository.findByFileAndSource(songUrl, sourceId) ?: return false
        // The repository call suspends, so the list may have changed in the meantime; this check
        // keeps the write from landing on a different song.
        if (tracks.getOrNull(position) == null || !tracks[position].isSameFile(updatedTrack)) return false

        tracks[position] = updatedTrack
        // Converts the list index back to an adapter position: with the header, tracks[3] is at
        // position 4.
        notifyItemChanged(if (showHeader) position + 1 else position)
        return true
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, positionDisplay: Int) {
        var position = positionDisplay
        if (holder is TrackViewHolder) {

            // Adapter positions include the header row, so position 1 maps to tracks[0].
            if (showHeader) position--
            val track = tracks[position]
            val duration = track.duration

            holder.titleText.text = track.displayTitle
            if (duration > 0) {
                holder.duration.text = AppUtil.formatDuration(duration)
                holder.duration.visibility = View.VISIBLE
            } else {
                holder.duration.visibility = View.GONE
            }

            // The playing_icon view follows isDownloaded, not playback; layouts without that view
            // leave the field null.
            if (track.isDownloaded) {
                holder.playingIndicator?.visibility = View.VISIBLE
            } else {
                holder.playingIndicator?.visibility = View.GONE
            }

            // With data tags on, the top subtitle shows the source title, genreText the formatted
            // file size and dateText the creation date; genreText and dateText hide when their
            // value is blank or null.
            if (showDataTags) {
                holder.subtitleTop.text = DownloadChecker.findSource(track)?.getTitle(holder.context)
                holder.subtitleTop.visibility = View.VISIBLE

                val sizeAndDuration = FileUtil.formatSize(track.fileSize) ?: ""
                if (sizeAndDuration.isNotBlank()) {
                    holder.genreText?.text = sizeAndDuration
                    holder.genreText?.visibility = View.VISIBLE
                } else {
                    holder.genreText?.visibility = View.GONE
                }

                val date = track.createdDate.convertDateFormat("dd/MM/yyyy")
                if (date != null) {
                    holder.dateText?.text = date
                    holder.dateText?.visibility = View.VISIBLE
                } else {
                    holder.dateText?.visibility = View.GONE
                }
            } else {
                holder.subtitleTop.visibility = View.GONE
                holder.genreText?.visibility = View.GONE
                holder.dateText?.visibility = View.GONE
            }

            val context = holder.itemView.context
            var titleColor: Int
            var artistColor: Int

            // The current song is matched by fileId alone, so every row holding that same file is
            // highlighted.
            if (highlightCurrent && track.fileId == MusicPlayer.currentSong?.fileId) {
                titleColor = context.resolveColorAttr(R.attr.colorAccent)
                artistColor = titleColor
            } else {
                titleColor = context.resolveColorAttr(android.R.attr.textColorPrimary)
                artistColor = context.resolveColorAttr(android.R.attr.textColorSecondary)
            }

            holder.titleText.setTextColor(titleColor)
            holder.artistText.setTextColor(artistColor)
            // The visualizer is always hidden on bind; only its density is set, in the holder's
            // constructor.
            holder.visualizer?.visibility = View.GONE
            val optManager = glideManager

            // Without artwork or a Glide manager, the artist line also carries the formatted
            // duration after a bullet, unless data tags replace it with the plain artist name.
            if (showAlbumArt && optManager != null) {
                // If the genre is shown, we show the artist separately
                val artist = if (showDataTags && holder.genreText != null) track.artistName else track.displayArtist
                if (artist.isNotBlank()) {
                    holder.artistText.text = artist
                    holder.artistText.visibility = View.VISIBLE
                } else {
                    holder.artistText.visibility = View.GONE
                }

                holder.selectionOverlay.visibility = View.VISIBLE
                val trackNumber = holder.trackNumber
                if (!showTrackNumber || trackNumber == null) {
                    trackNumber?.visibility = View.GONE
                } else {
                    trackNumber.visibility = View.VISIBLE
                    val trackNo = track.trackNumber
                    // Track numbers of zero or below show as empty text instead of a number.
                    trackNumber.text = if (trackNo > 0) trackNo.toString() else ""
                }

                // Uses the same modifiedDate signature as AlbumArtAdapter, so an edited file gets
                // a fresh thumbnail.
                optManager
                    .load(track.getThumbnailUri())
                    .centerCrop()
                    .signature(ObjectKey(track.modifiedDate))
                    .into(holder.artwork)
            } else {
                holder.selectionOverlay.visibility = View.GONE
                val artist = if (showDataTags && holder.genreText != null) {
                    track.artistName
                } else {
                    if (duration > 0) {
                        track.displayArtist + " • " + AppUtil.formatDuration(duration)
                    } else {
                        track.displayArtist
                    }
                }
                if (artist.isNotBlank()) {
                    holder.artistText.text = artist
                    holder.artistText.visibility = View.VISIBLE
                } else {
                    holder.artistText.visibility = View.GONE
                }
            }

            // Listeners are created again on every bind with the current index, so a click acts on
            // the index from the row's last bind.
            holder.itemView.setOnClickListener(TrackClickListener(this, holder, track, position))
            holder.menuButton.setOnClickListener(MoreClickListener(this, position, track))
            holder.itemView.setOnLongClickListener(SelectLongClickListener(this, holder, track))
            // Both branches set a background because holders are recycled and would otherwise keep
            // a previous row's highlight.
            val isChecked = selectedIds.isNotEmpty() && selectedIds.contains(track.id)

            if (isChecked) {
                holder.itemRoot.setBackgroundColor(holder.context.resolveColorAttr(2130968961))
            } else {
                holder.itemRoot.setBackgroundResource(R.drawable.ripple_effect)
            }
        }
    }

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener(ActionClickListener(this@TrackListAdapter2, 0))
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    inner class TrackViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val itemRoot: View = itemView.findViewById(R.id.item_root)!!
        val selectionOverlay: View = itemView.findViewById(R.id.selection_overlay)!!
        val artwork: ImageView = itemView.findViewById(R.id.artwork)!!
        val trackNumber: TextView? = itemView.findViewById(R.id.track_number)
        val duration: TextView = itemView.findViewById(R.id.duration)!!
        val playingIndicator: View? = itemView.findViewById(R.id.playing_icon)
        val subtitleTop: TextView = itemView.findViewById(R.id.subtitle_top)!!
        val genreText: TextView? = itemView.findViewById(R.id.genre_text)
        val dateText: TextView? = itemView.findViewById(R.id.date_text)
        val titleText: TextView = itemView.findViewById(R.id.title_text)!!
        val artistText: TextView = itemView.findViewById(R.id.artist_text)!!
        val menuButton: Button = itemView.findViewById(R.id.menu_button)!!
        private val dragHandle: View? = itemView.findViewById(R.id.drag_handle_button)
        internal val visualizer: VisualizerView? = itemView.findViewById(R.id.visualizer)

        init {
            // The drag handle is only shown when items can be moved
            if (swipeEnabled || dragEnabled) {
                dragHandle?.visibility = View.VISIBLE
                dragHandle?.setOnTouchListener(DragStartTouchListener(this@TrackListAdapter2, this))
            } else {
                dragHandle?.visibility = View.GONE
            }

            // The screen checks run in order, so a large tablet gets 120 even if it also counts as
            // a medium screen.
            if (visualizer is LineBarVisualizer) {
                val density = if (AppUtil.isLargeTablet()) 120F else if (AppUtil.isMediumScreen()) 80F else 50F
                visualizer.setDensity(density)
            } else if (visualizer is SquareBarVisualizer) {
                visualizer.setDensity(18F)
            }
        }

        /**
         * Releases the visualizer and clears the artwork request; with no glideManager, the
         * artwork is left as it is.
         */
        override fun releaseImage() {
            visualizer?.release()
            glideManager?.clear(artwork)
        }

        /**
         * Adds the track id if it is absent or removes it if present, repaints this row and asks
         * the fragment to update its action mode. Does nothing outside selection mode. At the cap
         * a new id is refused with a toast, but removing an id still works.
         */
        fun toggleSelection(track: Song) {
            val id = track.id
            val list = selectedIds

            if (selectionMode) {
                if (list.size >= 50 && !list.contains(id)) {
                    context.showToastRes(R.string.max_length_50)
                } else {
                    // LinkedHashSet.add returns false when the id is already present, which turns
                    // this into a toggle.
                    if (!list.add(id)) {
                        list.remove(id)
                    }

                    val isChecked = list.isNotEmpty() && list.contains(id)
                    if (isChecked) {
                        itemRoot.setBackgroundColor(context.resolveColorAttr(2130968961))
                    } else {
                        itemRoot.setBackgroundResource(R.drawable.ripple_effect)
                    }
                    fragment?.updateActionMode()
                }
            }
        }
    }
}
