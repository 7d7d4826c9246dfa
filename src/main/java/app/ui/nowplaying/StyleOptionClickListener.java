/*
 * Applies a now-playing style chosen from the style pager. A pro-only style in an attached
 * fragment opens the premium prompt and stops there. Otherwise the style's id is saved as the int
 * preference now_playing_style, and the adapter is told to redraw all pages.
 */
package app.ui.nowplaying;

import android.content.SharedPreferences;
import android.view.View;

import app.config.FragmentUtils;
import app.util.DialogActions;
import app.util.SettingsStore;

public final class StyleOptionClickListener implements View.OnClickListener {
    public final NowPlayingStyleFragment.StylePagerAdapter adapter;
    public final NowPlayingStyleFragment.NowPlayingStyle pageOption;
    public final NowPlayingStyleFragment owner;

    public StyleOptionClickListener(NowPlayingStyleFragment.NowPlayingStyle nowPlayingStyle, NowPlayingStyleFragment nowPlayingStyleFragment, NowPlayingStyleFragment.StylePagerAdapter stylePagerAdapter) {
        this.pageOption = nowPlayingStyle;
        this.owner = nowPlayingStyleFragment;
        this.adapter = stylePagerAdapter;
    }

    @Override
    public final void onClick(View view) {
        NowPlayingStyleFragment.NowPlayingStyle nowPlayingStyle = this.pageOption;
        if (nowPlayingStyle.isProOnly()) {
            NowPlayingStyleFragment nowPlayingStyleFragment = this.owner;
            // If the fragment is not attached, a pro-only style falls through and is saved like
            // any other style.
            if (FragmentUtils.isAttached(nowPlayingStyleFragment)) {
                DialogActions.INSTANCE.showPremiumPrompt(nowPlayingStyleFragment.getContext());
                return;
            }
        }
        int styleId = nowPlayingStyle.getId();
        SharedPreferences sharedPreferences = SettingsStore.preferences;
        // A null preferences store skips saving, yet the adapter is still refreshed.
        SharedPreferences.Editor editor = sharedPreferences != null ? sharedPreferences.edit() : null;
        if (editor != null) {
            editor.putInt("now_playing_style", styleId);
        }
        if (editor != null) {
            editor.apply();
        }
        this.adapter.notifyDataSetChanged();
    }
}
