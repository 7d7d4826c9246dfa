/*
 * Dismisses the bookmark fragment it was built with whenever the attached view is clicked, no
 * matter which view it is.
 */
package app.dialogs;

import android.view.View;

public final class DialogDismissClickListener implements View.OnClickListener {

    public final app.dialogs.BookmarkFragment dialog;

    public DialogDismissClickListener(BookmarkFragment bookmarkFragment) {
        this.dialog = bookmarkFragment;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
