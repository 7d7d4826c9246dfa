/*
 * Routes a click to the adapter's fragment as onMenuClick with this bookmark. The fragment must
 * implement BookmarkAdapter.BookmarkActionListener or the cast throws ClassCastException, and a
 * null fragment leaves the click unhandled.
 */
package app.adapter;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.model.Bookmark;

// Action click listener — forwards to fragment listener
public final class FragmentActionClickListener implements View.OnClickListener {
    public final Bookmark item;
    public final BookmarkAdapter owner;

    public FragmentActionClickListener(BookmarkAdapter owner, Bookmark item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        Fragment fragment = owner.fragment;
        if (fragment != null) {
            ((BookmarkAdapter.BookmarkActionListener) fragment).onMenuClick(item);
        }
    }
}
