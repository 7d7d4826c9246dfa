/*
 * Handles a tap on a theme row. A free theme is saved to preferences and logged to analytics, and
 * so is any theme when the dialog is not attached. A pro-only theme on an attached dialog opens
 * the premium prompt instead. The dialog is dismissed in every case.
 */
package app.dialogs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import app.config.FragmentUtils;
import app.model.ThemeItem;
import app.util.DialogActions;
import app.util.SettingsStore;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class ThemeClickListener implements View.OnClickListener {

    public final ThemePickerDialog.ThemeAdapter adapter;
    public final ThemePickerDialog.ThemeAdapter.ThemeViewHolder holder;
    public final app.dialogs.ThemePickerDialog dialog;

    public ThemeClickListener(ThemePickerDialog.ThemeAdapter themeAdapter, ThemePickerDialog.ThemeAdapter.ThemeViewHolder themeViewHolder, ThemePickerDialog themePickerDialog) {
        this.adapter = themeAdapter;
        this.holder = themeViewHolder;
        this.dialog = themePickerDialog;
    }

    // Pro-only themes open the upgrade prompt instead of being applied.
    @Override
    public final void onClick(View view) {
        ThemeItem themeItem = (ThemeItem) this.adapter.getItems().get(this.holder.getBindingAdapterPosition());
        boolean z = themeItem.isProOnly();
        int i = themeItem.getId();
        ThemePickerDialog themePickerDialog = this.dialog;
        // The prompt needs both isProOnly and an attached dialog. A detached dialog falls into the
        // save branch even for a pro theme.
        if (!z || !FragmentUtils.isAttached(themePickerDialog)) {
            SharedPreferences sharedPreferences = SettingsStore.preferences;
            // When SettingsStore.preferences is null the save is skipped, but the analytics event
            // is still logged.
            SharedPreferences.Editor editor = sharedPreferences == null ? null : sharedPreferences.edit();
            if (editor != null) {
                editor.putInt("app_theme", i);
            }
            if (editor != null) {
                // apply commits to memory at once and writes to disk in the background, so the
                // click handler does not wait on storage.
                editor.apply();
            }
            Bundle bundle = new Bundle();
            bundle.putInt("app_theme_id", i);
            // requireContext throws when the fragment has no context. The catch swallows that
            // along with any analytics error, so the dialog still dismisses.
            try {
                FirebaseAnalytics.getInstance(themePickerDialog.requireContext()).logEvent("app_theme_change", bundle);
            } catch (Exception unused) {
            }
        } else {
            DialogActions.INSTANCE.showPremiumPrompt(themePickerDialog.getContext());
        }
        // Reached from both branches, so the picker closes whether the theme was saved or the
        // prompt was shown.
        themePickerDialog.dismiss();
    }
}
