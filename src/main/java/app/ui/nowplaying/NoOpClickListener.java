/*
 * Click listener that ignores every click; onClick has an empty body.
 */
package app.ui.nowplaying;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
    }
}
