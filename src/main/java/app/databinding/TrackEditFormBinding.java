/*
 * Binds the track_edit_form layout: a CoordinatorLayout root, twelve text inputs, three image
 * buttons, a cover image, two text labels, a save button and a toolbar. inflate creates the layout
 * with no parent and hands it to bind. bind fetches every view by id and passes them to the
 * constructor in one long positional list. The same order runs through the fields, the constructor
 * parameters and the bind arguments.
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

public final class TrackEditFormBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Fields are declared in the constructor's parameter order, which bind follows as well.
   */
  @NonNull
  public final TextInputEditText titleInput;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final TextInputEditText artistInput;

  @NonNull
  public final TextInputEditText albumInput;

  @NonNull
  public final TextInputEditText genreInput;

  @NonNull
  public final TextInputEditText yearInput;

  @NonNull
  public final ImageButton clearTitleButton;

  @NonNull
  public final TextView durationLabel;

  @NonNull
  public final TextView sizeLabel;

  @NonNull
  public final TextInputEditText trackInput;

  @NonNull
  public final ImageButton clearTrackButton;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final TextInputEditText discInput;

  @NonNull
  public final TextInputEditText composerInput;

  @NonNull
  public final TextInputEditText lyricsInput;

  @NonNull
  public final ImageButton clearLyricsButton;

  @NonNull
  public final TextInputEditText commentInput;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextInputEditText pathInput;

  @NonNull
  public final TextInputEditText urlInput;

  /**
   * Arguments are positional, and twelve of them share the type TextInputEditText. Swapping two
   * still compiles but wires the wrong field, so keep this order in step with every caller. The
   * root view is kept for getRoot.
   */
  public TrackEditFormBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextInputEditText titleInput, @NonNull ImageView coverImage,
      @NonNull TextInputEditText artistInput, @NonNull TextInputEditText albumInput,
      @NonNull TextInputEditText genreInput, @NonNull TextInputEditText yearInput,
      @NonNull ImageButton clearTitleButton, @NonNull TextView durationLabel,
      @NonNull TextView sizeLabel, @NonNull TextInputEditText trackInput,
      @NonNull ImageButton clearTrackButton, @NonNull Button saveButton,
      @NonNull TextInputEditText discInput, @NonNull TextInputEditText composerInput,
      @NonNull TextInputEditText lyricsInput, @NonNull ImageButton clearLyricsButton,
      @NonNull TextInputEditText commentInput, @NonNull Toolbar toolbar,
      @NonNull TextInputEditText pathInput, @NonNull TextInputEditText urlInput) {
    // The assignments mirror the parameter list one to one; rootView is the only private field.
    this.rootView = rootView;
    this.titleInput = titleInput;
    this.coverImage = coverImage;
    this.artistInput = artistInput;
    this.albumInput = albumInput;
    this.genreInput = genreInput;
    this.yearInput = yearInput;
    this.clearTitleButton = clearTitleButton;
    this.durationLabel = durationLabel;
    this.sizeLabel = sizeLabel;
    this.trackInput = trackInput;
    this.clearTrackButton = clearTrackButton;
    this.saveButton = saveButton;
    this.discInput = discInput;
    this.composerInput = composerInput;
    this.lyricsInput = lyricsInput;
    this.clearLyricsButton = clearLyricsButton;
    this.commentInput = commentInput;
    this.toolbar = toolbar;
    this.pathInput = pathInput;
    this.urlInput = urlInput;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackEditFormBinding inflate(@NonNull android.view.LayoutInflater inflater) {
    // The layout is inflated with a null parent, so it gets no parent layout params and is
    // attached nowhere; adding getRoot to a container is left to the caller.
    return bind(inflater.inflate(com.garrilin.R.layout.track_edit_form, null, false));
  }

  @NonNull
  public static TrackEditFormBinding bind(@NonNull android.view.View rootView) {
    // Each id lookup feeds the argument at the same position, so a new view has to be added here,
    // in the constructor and as a field, all in one order. The findViewById results go in without
    // a presence check, and the root cast requires a CoordinatorLayout.
    return new TrackEditFormBinding((CoordinatorLayout) rootView,
        rootView.findViewById(com.garrilin.R.id.titleInput),
        rootView.findViewById(com.garrilin.R.id.coverImage),
        rootView.findViewById(com.garrilin.R.id.artistInput),
        rootView.findViewById(com.garrilin.R.id.albumInput),
        rootView.findViewById(com.garrilin.R.id.genreInput),
        rootView.findViewById(com.garrilin.R.id.yearInput),
        rootView.findViewById(com.garrilin.R.id.clearTitleButton),
        rootView.findViewById(com.garrilin.R.id.durationLabel),
        rootView.findViewById(com.garrilin.R.id.sizeLabel),
        rootView.findViewById(com.garrilin.R.id.trackInput),
        rootView.findViewById(com.garrilin.R.id.clearTrackButton),
        rootView.findViewById(com.garrilin.R.id.saveButton),
        rootView.findViewById(com.garrilin.R.id.discInput),
        rootView.findViewById(com.garrilin.R.id.composerInput),
        rootView.findViewById(com.garrilin.R.id.lyricsInput),
        rootView.findViewById(com.garrilin.R.id.clearLyricsButton),
        rootView.findViewById(com.garrilin.R.id.commentInput),
        rootView.findViewById(com.garrilin.R.id.toolbar),
        rootView.findViewById(com.garrilin.R.id.pathInput),
        rootView.findViewById(com.garrilin.R.id.urlInput));
  }
}
