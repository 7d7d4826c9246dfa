package player

/**
 * Player and library events that BaseActivity fans out to its screens and fragments
 * (BaseActivity.listeners). Every member has an empty default, so each listener overrides only
 * what it needs.
 */
interface PlayerCallbacks {
    fun onSongSelected(songId: String?) {}

    fun onStatusUpdate(action: String?, value: String?) {}

    fun onRelease() {}

    fun onMediaBrowserConnected() {}

    fun onPlayerStateChanged() {}
}
