/*
 * Binds the player_album_item layout, which holds a cover image, a round avatar, a badge and a
 * title inside a FrameLayout. inflate creates the view, optionally attaches it, and calls bind.
 * bind looks each child up and checks it, then either builds the binding or throws an exception
 * naming the first view it could not find. getRoot returns the FrameLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrilin.R;

import com.garrilin.ui.views.image.PerfectCircleImageView;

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

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static PlayerAlbumItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated with attach set to false, and attaching is done by hand below.
    // The parent argument only supplies the LayoutParams type for the root's layout_* attributes.
    View root = inflater.inflate(R.layout.player_album_item, parent, false);
    // When attachToParent is true, parent must be non-null, because parent.addView would throw
    // NullPointerException on null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerAlbumItemBinding bind(@NonNull View rootView) {
    // id always holds the id of the lookup being tried. When a check fails, the exception is built
    // from that id. For example, if cover is found but avatar is not, id is R.id.avatar when the
    // exception is thrown.
    int id = R.id.cover;
    // The search runs among rootView's children. Each result is checked before the next id is
    // tried, so the order here fixes which missing view gets reported.
    ImageView cover = ViewBindings.findChildViewById(rootView, id);
    if (cover != null) {
      id = R.id.avatar;
      PerfectCircleImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar != null) {
        id = R.id.badge;
        ImageView badge = ViewBindings.findChildViewById(rootView, id);
        if (badge != null) {
          id = R.id.title;
          TextView title = ViewBindings.findChildViewById(rootView, id);
          if (title != null) {
            // This is reached only after all four lookups return non-null. The cast then requires
            // rootView to be a FrameLayout.
            return new PlayerAlbumItemBinding((FrameLayout) rootView, cover, avatar, badge, title);
          }
        }
      }
    }
    // getResourceName turns the failed id into its package:type/entry name, so the message
    // identifies the exact view in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
