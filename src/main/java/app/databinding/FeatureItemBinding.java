/*
 * Binds one row of the pro feature list. inflate creates feature_item unattached and adds it to
 * parent only when asked. bind then casts the root to FrameLayout and takes its text view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.garrilin.R;

/**
 * Views of one row of the pro feature list (feature_item): the feature's label.
 */
public final class FeatureItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView textView;

  public FeatureItemBinding(@NonNull FrameLayout rootView, @NonNull TextView textView) {
    this.rootView = rootView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeatureItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.feature_item, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeatureItemBinding bind(@NonNull View rootView) {
    // Unlike the required lookups in the other bindings, findViewById returns null for a missing
    // id instead of throwing. It also checks the root itself, not only its children.
    return new FeatureItemBinding((FrameLayout) rootView, rootView.findViewById(R.id.textView));
  }
}
