/*
 * Binds the theme picker's single RecyclerView. inflate builds theme_list and passes it to bind,
 * which looks up the list and either wraps it with the LinearLayout root or throws a
 * NullPointerException naming the missing id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.garrilin.R;

/**
 * Views of the theme picker dialog (theme_list): the grid of themes.
 */
public final class ThemeListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView themeList;

  private ThemeListBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView themeList) {
    this.rootView = rootView;
    this.themeList = themeList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ThemeListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, then added to parent only when attachToParent is true, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.theme_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ThemeListBinding bind(@NonNull View rootView) {
    int id = R.id.theme_list;
    RecyclerView themeList = ViewBindings.findChildViewById(rootView, id);
    if (themeList == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // Reached only when the list was found; the cast throws ClassCastException if the root is not
    // a LinearLayout.
    return new ThemeListBinding((LinearLayout) rootView, themeList);
  }
}
