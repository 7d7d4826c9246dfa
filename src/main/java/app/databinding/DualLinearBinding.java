/*
 * Binds an already built LinearLayout root and one TextView child found by a numeric id; there is
 * no inflate here, so the caller supplies the view.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DualLinearBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final TextView titleText;

  public DualLinearBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout rootLayout,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
    this.titleText = titleText;
  }

  @NonNull
  public static DualLinearBinding bind(@NonNull View rootView) {
    // A view that is not a LinearLayout fails here with a ClassCastException.
    LinearLayout rootLayout = (LinearLayout) rootView;

    int id = 2131362152;
    TextView titleText = ViewBindings.findChildViewById(rootView, id);
    if (titleText == null) {
      String name = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(name));
    }

    // The same layout fills both rootView and rootLayout, so the two fields always refer to one
    // object.
    return new DualLinearBinding(rootLayout, rootLayout, titleText);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
