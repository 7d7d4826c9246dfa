/*
 * Opens the song menu anchored on the given view.
 */
package app.ui.nowplaying

import android.view.View

internal suspend fun SetUpViewsContinuation(fragment: BaseNowPlayingFragment, view: View) {
    fragment.showSongMenu(view)
}
