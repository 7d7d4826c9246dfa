/*
 * Handles a tap on a playlist row. It looks up that row's playlist and starts the add-to-playlist
 * work 100 ms later, posted on the clicked view.
 */
package app.dialogs;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.model.Playlist;

public final class ItemClickListener implements View.OnClickListener {

    public final SelectPlaylistDialog.PlaylistAdapter.PlaylistViewHolder holder;
    public final SelectPlaylistDialog.PlaylistAdapter adapter;
    public final SelectPlaylistDialog fragment;

    public ItemClickListener(SelectPlaylistDialog.PlaylistAdapter.PlaylistViewHolder playlistViewHolder, SelectPlaylistDialog.PlaylistAdapter playlistAdapter, SelectPlaylistDialog selectPlaylistDialog) {
        this.holder = playlistViewHolder;
        this.adapter = playlistAdapter;
        this.fragment = selectPlaylistDialog;
    }

    @Override
    public final void onClick(View view) {
        RecyclerView.ViewHolder viewHolder = this.holder;
        // -1 is RecyclerView.NO_POSITION, which is returned while the holder is not bound to an
        // item. Such clicks are ignored rather than indexing the list with -1.
        if (viewHolder.getBindingAdapterPosition() != -1) {
            // The position is read again here instead of being stored from the check above.
            Playlist playlist = (Playlist) this.adapter.getItems().get(viewHolder.getBindingAdapterPosition());
            view.postDelayed(new DelayedCoroutineRunnable(this.fragment, playlist), 100);
        }
    }
}
