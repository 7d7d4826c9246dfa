/*
 * Result handler for an activity that was launched while a song waited in the fragment's
 * currentSong.
 */
package app.ui.songs;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.model.Song;

// On RESULT_OK plays the song that was pending, then clears it.
public final class PendingItemResultCallback implements ActivityResultCallback {

    public final BaseSongsFragment owner;

    public PendingItemResultCallback(BaseSongsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onActivityResult(Object result) {
        ActivityResult activityResult = (ActivityResult) result;
        BaseSongsFragment owner = this.owner;
        // -1 is Activity.RESULT_OK. Any other code, such as a cancel, skips playback.
        if (activityResult.getResultCode() == -1) {
            Song song = owner.currentSong;
            if (song != null) {
                owner.playSong(song);
            }
        }
        // The field is cleared after every result, successful or not, so a later result cannot
        // play a stale song.
        owner.currentSong = null;
    }
}
