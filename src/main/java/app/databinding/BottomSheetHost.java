package app.databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/**
 * Views of the bookmark sheet of one song (BookmarkSheetFragment): the song title, the bookmark
 * list and its empty state.
 */
public final class BottomSheetHost implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final DualLinearBinding emptyState;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView songTitle;

  public BottomSheetHost(@NonNull LinearLayout rootView, @NonNull DualLinearBinding emptyState,
      @NonNull RecyclerView recyclerView, @NonNull TextView songTitle) {
    this.rootView = rootView;
    this.emptyState = emptyState;
    this.recyclerView = recyclerView;
    this.songTitle = songTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
