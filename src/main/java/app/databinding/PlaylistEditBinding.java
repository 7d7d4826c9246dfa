/*
 * Gathers the playlist edit form's views: title, artist and description inputs with their labels,
 * a cover image with a pick button, back, clear and save buttons, a hint, and a toolbar. inflate
 * builds the tree from the playlist_edit layout and hands it to bind. bind finds each child by id
 * and passes them to the constructor in its parameter order. getRoot returns the CoordinatorLayout
 * root.
 */
package app.databinding;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;

public final class PlaylistEditBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final TextInputEditText artistInput;

  @NonNull
  public final TextInputEditText descriptionInput;

  @NonNull
  public final TextView hintView;

  @NonNull
  public final ImageButton clearButton;

  @NonNull
  public final ImageView coverView;

  @NonNull
  public final TextView artistLabel;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final ImageButton pickCoverButton;

  @NonNull
  public final TextInputEditText titleInput;

  @NonNull
  public final TextView titleLabel;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Three parameters are TextInputEditText, three are ImageButton and three are TextView. bind
   * must pass them in exactly this order, because swapping, for example, titleInput with
   * artistInput would compile while the fields read the wrong input. The order here also differs
   * from the field order, with titleInput last.
   */
  public PlaylistEditBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextInputEditText artistInput, @NonNull ImageView coverView,
      @NonNull TextInputEditText descriptionInput, @NonNull ImageButton backButton,
      @NonNull TextView hintView, @NonNull TextView artistLabel,
      @NonNull ImageButton clearButton, @NonNull Button saveButton,
      @NonNull ImageButton pickCoverButton, @NonNull TextView titleLabel,
      @NonNull Toolbar toolbar, @NonNull TextInputEditText titleInput) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.artistInput = artistInput;
    this.descriptionInput = descriptionInput;
    this.hintView = hintView;
    this.clearButton = clearButton;
    this.coverView = coverView;
    this.artistLabel = artistLabel;
    this.saveButton = saveButton;
    this.pickCoverButton = pickCoverButton;
    this.titleInput = titleInput;
    this.titleLabel = titleLabel;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlaylistEditBinding inflate(@NonNull android.view.LayoutInflater inflater) {
    // The inflated tree has no parent and is not attached, so the caller must place getRoot() in
    // the hierarchy itself.
    return bind(inflater.inflate(com.garrilin.R.layout.playlist_edit, null, false));
  }

  @NonNull
  public static PlaylistEditBinding bind(@NonNull android.view.View rootView) {
    // The cast needs a CoordinatorLayout root. Each lookup below matches the constructor parameter
    // at the same position, from artistInput first to titleInput last.
    return new PlaylistEditBinding((CoordinatorLayout) rootView,
        rootView.findViewById(com.garrilin.R.id.artistInput),
        rootView.findViewById(com.garrilin.R.id.coverView),
        rootView.findViewById(com.garrilin.R.id.descriptionInput),
        rootView.findViewById(com.garrilin.R.id.backButton),
        rootView.findViewById(com.garrilin.R.id.hintView),
        rootView.findViewById(com.garrilin.R.id.artistLabel),
        rootView.findViewById(com.garrilin.R.id.clearButton),
        rootView.findViewById(com.garrilin.R.id.saveButton),
        rootView.findViewById(com.garrilin.R.id.pickCoverButton),
        rootView.findViewById(com.garrilin.R.id.titleLabel),
        rootView.findViewById(com.garrilin.R.id.toolbar),
        rootView.findViewById(com.garrilin.R.id.titleInput));
  }
}
