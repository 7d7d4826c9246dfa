package app.adapter;

import android.view.View;

import app.model.Playlist;
import app.menu.dispatch.ContextUtilsKt;
import com.garrilin.R;
import com.garrilin.ui.screens.album.AlbumInfoActivity;

// Album click/action listener — handles the delayed album action and the image picker launch
public final class AlbumClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public AlbumClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // kind 0 expects a Playlist target, any other value an AlbumInfoActivity; a mismatched
        // target throws ClassCastException on click.
        switch (kind) {
            case 0:
                // Posts ActivityLaunchRunnable 100 ms after the click
                Playlist playlist = (Playlist) target;
                view.postDelayed(new ActivityLaunchRunnable(view, playlist), 100);
                return;
            default:
                // Launches the image picker
                AlbumInfoActivity activity = (AlbumInfoActivity) target;
                try {
                    // Any exception thrown by this launch becomes a generic message instead of
                    // crashing the click.
                    activity.getPickImageLauncher().launch("image/*");
                } catch (Exception e) {
                    // Error handling for image picker launch failure
                    ContextUtilsKt.showToastRes(activity, R.string.something_went_wrong);
                }
                return;
        }
    }
}
