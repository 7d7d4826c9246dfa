/*
 * Sends a click to the adapter's fragment as onMenuClick with this bookmark, just as
 * FragmentActionClickListener does. The fragment must implement
 * BookmarkAdapter.BookmarkActionListener, and a null fragment means no action.
 */
package app.adapter;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.model.Bookmark;

// Secondary action listener — forwards to fragment
public final class SecondaryActionClickListener implements View.OnClickListener {
    public final Bookmark item;
    public final BookmarkAdapter owner;

    public SecondaryActionClickListener(BookmarkAdapter owner, Bookmark item) {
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
