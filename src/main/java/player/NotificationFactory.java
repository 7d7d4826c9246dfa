/*
 * Builds notifications for ExoDownloadService. Two builders on the same channel are created once
 * per factory. buildNotification reuses the foreground builder on every call and overwrites the
 * fields it touches each time.
 */
package player;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.app.NotificationCompat;

import com.garrilin.player.ExoDownloadService;

public final class NotificationFactory {

    public final NotificationCompat.Builder foregroundBuilder;

    public final NotificationCompat.Builder progressBuilder;

    public NotificationFactory(ExoDownloadService service) {
        this.foregroundBuilder = new NotificationCompat.Builder(service.getApplicationContext(), "com.garrilin.DownloadService");
        this.progressBuilder = new NotificationCompat.Builder(service.getApplicationContext(), "com.garrilin.DownloadService");
        // The progress builder gets one action. Its PendingIntent sends ExoDownloadService a
        // SET_STOP_REASON intent with stop_reason 1 and a null content_id, which the ExoPlayer
        // download service applies to all downloads.
        this.progressBuilder.addAction(2131231148, service.getString(2131951779),
                PendingIntent.getService(service,
                        0,
                        new Intent(service, ExoDownloadService.class).setAction("com.google.android.exoplayer.downloadService.action.SET_STOP_REASON").putExtra("foreground", true).putExtra("content_id", (String) null).putExtra("stop_reason", 1),
                        335544320));
    }

    public final Notification buildNotification(Context context, @DrawableRes int smallIcon, @Nullable String message, @StringRes int titleStringId) {
        NotificationCompat.Builder builder = this.foregroundBuilder;
        builder.setSmallIcon(smallIcon);
        // A titleStringId of 0 sets a null title instead of looking up a resource.
        builder.setContentTitle(titleStringId == 0 ? null : context.getResources().getString(titleStringId));
        // Because the builder is shared, the content intent, progress and ongoing flag are reset
        // so values from an earlier call do not carry over. setProgress(0, 0, false) removes any
        // progress bar.
        builder.setContentIntent(null);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        builder.setStyle(bigTextStyle);
        builder.setProgress(0, 0, false);
        builder.setOngoing(false);
        builder.setShowWhen(true);
        return builder.build();
    }
}
