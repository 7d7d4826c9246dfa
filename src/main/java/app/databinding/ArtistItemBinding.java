/*
 * Holds the avatar and three text views of an artist row and derives the row's root from the
 * avatar instead of storing it.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.garrilin.ui.views.image.CircleImageView;

public final class ArtistItemBinding implements ViewBinding {
  @NonNull
  public final CircleImageView avatar;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView titleTv;

  @NonNull
  public final TextView subtitle;

  /**
   * The third argument, label, is stored in titleTv. Because the class has no inflate or bind, the
   * constructor is the only way in.
   */
  public ArtistItemBinding(@NonNull CircleImageView avatar, @NonNull TextView title,
      @NonNull TextView label, @NonNull TextView subtitle) {
    this.avatar = avatar;
    this.title = title;
    this.titleTv = label;
    this.subtitle = subtitle;
  }

  /**
   * Returns the row that holds the avatar and the texts.
   */
  @Override
  @NonNull
  public View getRoot() {
    // The root is looked up on every call, so it follows wherever avatar is attached. The avatar
    // must sit inside a parent that is itself a View.
    return (View) avatar.getParent();
  }
}
