/*
 * Lists playlists and adds songs from whichever sources its arguments carry. onCreate reads up to
 * seven sources: a song, an array of song ids, a folder, an album, an artist, a playlist and a
 * genre. onViewCreated wires the RecyclerView and observes the playlists that PlaylistViewModel
 * loads, passing along the source playlist's id. AddToPlaylistCoroutine later calls getSongs to
 * gather songs from every source that was set.
 */
package app.dialogs

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import app.R
import app.databinding.SelectPlaylistBinding
import app.menu.dispatch.getParcelableCompat
import app.model.Album
import app.model.Artist
import app.model.Folder
import app.model.Genre
import app.model.Playlist
import app.model.Song
import app.repository.SongRepository
import app.source.ui.DialogClickListener
import app.source.ui.SourceDialogUpdater
import app.ui.songs.BaseDialogFragment
import app.viewmodels.PlaylistViewModel

class SelectPlaylistDialog : BaseDialogFragment() {
    var song: Song? = null
    /**
     * Resolved to songs through SongRepository.reloadSongs inside getSongs.
     */
    var songIds: LongArray? = null
    var folder: Folder? = null
    var album: Album? = null
    var artist: Artist? = null
    var playlist: Playlist? = null
    var genre: Genre? = null
    var binding: SelectPlaylistBinding? = null
    /**
     * Created lazily by viewModels and scoped to this dialog.
     */
    val viewModel: PlaylistViewModel by viewModels()
    /**
     * Held as a property, so the same adapter is reused if the view is recreated.
     */
    val adapter = PlaylistAdapter()
    inner class PlaylistAdapter : RecyclerView.Adapter<ViewHolder>() {
        // Starts empty, so the list shows no rows until items are assigned.
        var items: List<Playlist> = emptyList()

        inner class PlaylistViewHolder(view: View) : ViewHolder(view) {
            val titleView: TextView = view.findViewById(R.id.title)!!

            init {
                // Built once per holder, not on each bind, and keeps the holder, the adapter and
                // the dialog.
                view.setOnClickListener(ItemClickListener(this, this@PlaylistAdapter, this@SelectPlaylistDialog))
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder returns only PlaylistViewHolder and
            // ignores viewType.
            val holder = holder as PlaylistViewHolder
            val playlist = items[position]
            holder.titleView.text = playlist.name
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val root = inflater.inflate(R.layout.item_playlist, parent, false)
            return PlaylistViewHolder(root)
        }
    }

    // Collects the songs of every source given in the arguments.
    suspend fun getSongs(context: Context): ArrayList<Song> {
        // Results keep source order: the single song, the id-resolved songs, then folder, album,
        // artist, playlist and genre. Duplicates across sources are kept. For example, a song plus
        // a 10-song album gives 11 entries, and that is the count the toast reports.
        val results = arrayListOf<Song>()
        song?.let { results.add(it) }
        songIds?.let {
            val songs = it.toList()
            val newSongs = SongRepository.reloadSongs(songs)
            results.addAll(newSongs)
        }
        // Each source's create is called with null and false, and its songs are appended only when
        // the list is non-empty.
        folder?.let { folder ->
            val songs = folder.create(context, null, false).ifEmpty { null }
            songs?.let { results.addAll(it) }
        }
        album?.let { album ->
            val songs = album.create(context, null, false).ifEmpty { null }
            songs?.let { results.addAll(it) }
        }
        artist?.let { artist ->
            val songs = artist.create(context, null, false).ifEmpty { null }
            songs?.let { results.addAll(it) }
        }
        playlist?.let { playlist ->
            val songs = playlist.create(context, null, false).ifEmpty { null }
            songs?.let { results.addAll(it) }
        }
        genre?.let { genre ->
            val songs = genre.create(context, null, false).ifEmpty { null }
            songs?.let { results.addAll(it) }
        }
        return results
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments every source stays null, and getSongs returns an empty list.
        val arguments = this.arguments ?: return
        song = arguments.getParcelableCompat("EXTRA_SONG", Song::class.java)
        songIds = arguments.getLongArray("EXTRA_SONG_IDS")
        folder = arguments.getParcelableCompat("EXTRA_FOLDER", Folder::class.java)
        album = arguments.getParcelableCompat("EXTRA_ALBUM", Album::class.java)
        artist = arguments.getParcelableCompat("EXTRA_ARTIST", Artist::class.java)
        playlist = arguments.getParcelableCompat("EXTRA_PLAYLIST", Playlist::class.java)
        genre = arguments.getParcelableCompat("EXTRA_GENRE", Genre::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = SelectPlaylistBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onStart() {
        super.onStart()
        // Puts a transparent margin of 25 pixels on each side behind the dialog content.
        val backgroundDrawable = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 25)
        dialog?.window?.setBackgroundDrawable(backgroundDrawable)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.list.layoutManager = LinearLayoutManager(context)
        binding!!.list.adapter = adapter
        binding!!.button.setOnClickListener { dismiss() }
        binding!!.secondButton.setOnClickListener(DialogClickListener(this, 1))
        val playlistId = playlist?.id
        // Passes the source playlist's id, or null when the source is not a playlist.
        val liveData = viewModel.loadPlaylists(false, false, playlistId)
        val observer = SourceDialogUpdater(this, 1)
        // Uses viewLifecycleOwner so updates stop once the view is destroyed and binding is null.
        liveData.observe(viewLifecycleOwner, FunctionObserver(observer))
    }
}
