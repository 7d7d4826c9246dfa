/*
 * Binds the source bottom sheet's eight child views: the close and settings buttons, the account
 * row with its profile image and email, and the file and track counts. inflate builds the layout
 * and passes it to bind, which fetches every child with findViewById and hands them to the
 * constructor in parameter order.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import app.R;

/**
 * Holds the source bottom sheet (res/layout/source_bottom_sheet.xml): source name, account and
 * song counts.
 */
public final class SourceBottomSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView name;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final ImageButton settingsButton;

  @NonNull
  public final LinearLayout accountLayout;

  @NonNull
  public final ImageView profileImage;

  @NonNull
  public final TextView email;

  @NonNull
  public final TextView fileCount;

  @NonNull
  public final TextView trackCount;

  private SourceBottomSheetBinding(@NonNull LinearLayout rootView, @NonNull TextView name,
      @NonNull ImageButton closeButton, @NonNull ImageButton settingsButton,
      @NonNull LinearLayout accountLayout, @NonNull ImageView profileImage,
      @NonNull TextView email, @NonNull TextView fileCount, @NonNull TextView trackCount) {
    this.rootView = rootView;
    this.name = name;
    this.closeButton = closeButton;
    this.settingsButton = settingsButton;
    this.accountLayout = accountLayout;
    this.profileImage = profileImage;
    this.email = email;
    this.fileCount = fileCount;
    this.trackCount = trackCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SourceBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the parent's layout params apply; attachToParent true adds it by hand
    // and then needs a non-null parent.
    View root = inflater.inflate(R.layout.source_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SourceBottomSheetBinding bind(@NonNull View rootView) {
    // Each findViewById searches the root and its descendants and returns the first view with that
    // id; the root cast requires a LinearLayout root, otherwise ClassCastException.
    return new SourceBottomSheetBinding((LinearLayout) rootView,
        rootView.findViewById(R.id.name),
        rootView.findViewById(R.id.close_button),
        rootView.findViewById(R.id.settings_button),
        rootView.findViewById(R.id.account_layout),
        rootView.findViewById(R.id.profile_image),
        rootView.findViewById(R.id.email),
        rootView.findViewById(R.id.file_count),
        rootView.findViewById(R.id.track_count));
  }
}
