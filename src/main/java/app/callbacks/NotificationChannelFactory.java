/*
 * Creates a NotificationChannel with the given id and name at low importance.
 */
package app.callbacks;

public final class NotificationChannelFactory {
    public static android.app.NotificationChannel createChannel(String id, String name) {
        return new android.app.NotificationChannel(id, name, android.app.NotificationManager.IMPORTANCE_LOW);
    }
}
