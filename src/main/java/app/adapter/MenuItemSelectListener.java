/*
 * Maps bottom-sheet menu choices for one bookmark onto the BookmarkActionListener callbacks of the
 * adapter's fragment. Each case rereads owner.fragment, does nothing when it is null, and casts
 * it, so the fragment must implement BookmarkAdapter.BookmarkActionListener.
 */
package app.adapter;

import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import app.menu.BottomSheetMenuDialog;
import app.model.Bookmark;
import com.garrilin.R;

// Menu item select listener — routes menu actions to fragment listener
public final class MenuItemSelectListener implements BottomSheetMenuDialog.ItemClickListener {
    public final Bookmark item;
    public final BookmarkAdapter owner;

    public MenuItemSelectListener(BookmarkAdapter owner, Bookmark item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onItemClick(MenuItem menuItem) {
        // The mapping is action_edit to onEditClick, action_play to onPlayClick, action_play_next
        // to onMenuClick and action_play_queue to onItemClick. Any other id is ignored. Because
        // nothing follows the switch, break and return end the method the same way.
        switch (menuItem.getItemId()) {
            case R.id.action_edit:
                Fragment fragment = owner.fragment;
                if (fragment != null) {
                    ((BookmarkAdapter.BookmarkActionListener) fragment).onEditClick(item);
                    break;
                }
                break;
            case R.id.action_play:
                Fragment fragment2 = owner.fragment;
                if (fragment2 != null) {
                    ((BookmarkAdapter.BookmarkActionListener) fragment2).onPlayClick(item);
                    return;
                }
                return;
            case R.id.action_play_next:
                Fragment fragment3 = owner.fragment;
                if (fragment3 != null) {
                    ((BookmarkAdapter.BookmarkActionListener) fragment3).onMenuClick(item);
                    return;
                }
                return;
            case R.id.action_play_queue:
                Fragment fragment4 = owner.fragment;
                if (fragment4 != null) {
                    ((BookmarkAdapter.BookmarkActionListener) fragment4).onItemClick(item);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
