/*
 * Holds the now-playing style pager and its LinearLayout root; the constructor is public and does
 * no lookup, so the caller finds both views and passes them in.
 */
package app.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.garrilin.ui.views.MultiViewPager;

/**
 * layout_customize_now_playing: the pager of the now-playing style previews.
 */
public final class NowPlayingStyleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MultiViewPager pager;

  public NowPlayingStyleBinding(@NonNull LinearLayout rootView, @NonNull MultiViewPager pager) {
    this.rootView = rootView;
    this.pager = pager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
