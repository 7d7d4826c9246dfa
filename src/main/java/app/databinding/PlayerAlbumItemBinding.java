package app.databinding;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.garrilin.ui.views.image.PerfectCircleImageView;

/**
 * Holds the views of one album item. All fields are final and set once in the constructor, so a
 * binding always refers to the same views.
 */
public final class PlayerAlbumItemBinding implements ViewBinding {
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final ImageView cover;

  @NonNull
  public final PerfectCircleImageView avatar;

  @NonNull
  public final ImageView badge;

  @NonNull
  public final TextView title;

  public PlayerAlbumItemBinding(@NonNull FrameLayout root, @NonNull ImageView cover,
      @NonNull PerfectCircleImageView avatar, @NonNull ImageView badge, @NonNull TextView title) {
    this.root = root;
    this.cover = cover;
    this.avatar = avatar;
    this.badge = badge;
    this.title = title;
  }

  /**
   * Returns the FrameLayout field itself, typed as FrameLayout, so callers need no cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }
}
