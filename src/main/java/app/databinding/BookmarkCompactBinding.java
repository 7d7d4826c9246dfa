/*
 * Holds the views of a compact bookmark row: the root LinearLayout, the edit button, and the
 * description and position text. It has neither bind nor inflate, so whoever creates it must find
 * these views and pass them to the constructor.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Views of the compact bookmark row (cell_list_compact): the edit button, the description and the
 * position.
 */
public final class BookmarkCompactBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton button;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView position;

  public BookmarkCompactBinding(@NonNull LinearLayout rootView, @NonNull ImageButton button,
      @NonNull TextView description, @NonNull TextView position) {
    this.rootView = rootView;
    this.button = button;
    this.description = description;
    this.position = position;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
