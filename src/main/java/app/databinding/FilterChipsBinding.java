/*
 * Binds the filter_chips layout: a CoordinatorLayout root with a toolbar, a chip group and four
 * chips. inflate inflates it without a parent and passes the root to bind. bind looks up each view
 * by id and hands them to the constructor in a fixed positional order.
 */
package app.databinding;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

public final class FilterChipsBinding implements ViewBinding {
  @NonNull
  public final Chip chipAll;

  @NonNull
  public final Chip chipFavorites;

  @NonNull
  public final Chip chipRecent;

  @NonNull
  public final Chip chipDownloads;

  @NonNull
  public final ChipGroup chipGroup;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * All four chips share the type Chip, so argument position alone decides which field each lands
   * in; swapping two still compiles but wires each to the wrong field.
   */
  public FilterChipsBinding(@NonNull CoordinatorLayout rootView, @NonNull Chip chipAll,
      @NonNull Chip chipFavorites, @NonNull Chip chipRecent, @NonNull Chip chipDownloads,
      @NonNull ChipGroup chipGroup, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.chipAll = chipAll;
    this.chipFavorites = chipFavorites;
    this.chipRecent = chipRecent;
    this.chipDownloads = chipDownloads;
    this.chipGroup = chipGroup;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterChipsBinding inflate(@NonNull android.view.LayoutInflater inflater) {
    return bind(inflater.inflate(com.garrilin.R.layout.filter_chips, null, false));
  }

  @NonNull
  public static FilterChipsBinding bind(@NonNull android.view.View rootView) {
    // Each findViewById result is passed as is, with no presence check, and the root cast needs a
    // CoordinatorLayout.
    return new FilterChipsBinding((CoordinatorLayout) rootView,
        rootView.findViewById(com.garrilin.R.id.chipAll),
        rootView.findViewById(com.garrilin.R.id.chipFavorites),
        rootView.findViewById(com.garrilin.R.id.chipRecent),
        rootView.findViewById(com.garrilin.R.id.chipDownloads),
        rootView.findViewById(com.garrilin.R.id.chipGroup),
        rootView.findViewById(com.garrilin.R.id.toolbar));
  }
}
