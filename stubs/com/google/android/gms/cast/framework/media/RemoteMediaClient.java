// Stand-in for play-services-cast-framework's media.RemoteMediaClient (not served here): keeps
// the queue that the sender loaded onto the (absent) receiver, with its index and position.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaQueueItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RemoteMediaClient {
    private final List<MediaQueueItem> queueItems = new ArrayList<>();
    private int currentItemIndex = -1;
    private long positionMs;

    /**
     * Applies at once and returns nothing, ignoring repeatMode and customData; the framework's
     * queueLoad is asynchronous and returns a PendingResult.
     */
    public void queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode, long playPosition, org.json.JSONObject customData) {
        queueItems.clear();
        queueItems.addAll(Arrays.asList(items));
        currentItemIndex = items.length == 0 ? -1 : startIndex;
        positionMs = Math.max(0, playPosition);
    }

    public List<MediaQueueItem> getQueueItems() {
        return queueItems;
    }

    public int getCurrentItemIndex() {
        return currentItemIndex;
    }

    public long getApproximateStreamPosition() {
        return positionMs;
    }

    public void seek(int index, long positionMs) {
        this.currentItemIndex = index;
        this.positionMs = Math.max(0, positionMs);
    }

    public void stop() {
        queueItems.clear();
        currentItemIndex = -1;
        positionMs = 0;
    }
}
