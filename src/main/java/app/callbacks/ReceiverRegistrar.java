/*
 * Registers a receiver flagged RECEIVER_EXPORTED, letting other apps' broadcasts reach it, and
 * returns registerReceiver's result.
 */
package app.callbacks;

public final class ReceiverRegistrar {
    public static android.content.Intent registerReceiver(android.content.Context context, android.content.BroadcastReceiver receiver, android.content.IntentFilter filter) {
        return context.registerReceiver(receiver, filter, android.content.Context.RECEIVER_EXPORTED);
    }
}
