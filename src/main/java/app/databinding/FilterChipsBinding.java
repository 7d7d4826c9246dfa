package app.databinding;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

/**
 * Holds the four filter chips, their group and the toolbar of one layout, so callers reach them
 * without lookups.
 */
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

  public FilterChipsBinding(@NonNull CoordinatorLayout rootView, @NonNull Chip chipAll,
      @NonNull Chip chipFavorites, @NonNull Chip chipRecent, @NonNull Chip chipDownloads,
      @NonNull ChipGroup chipGroup, @NonNull Toolbar toolbar) {
    this.chipAll = chipAll;
    this.chipFavorites = chipFavorites;
    this.chipRecent = chipRecent;
    this.chipDownloads = chipDownloads;
    this.chipGroup = chipGroup;
    this.toolbar = toolbar;
  }
}
