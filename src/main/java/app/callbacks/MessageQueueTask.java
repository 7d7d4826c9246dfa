/*
 * Runs a deferred player message or one of two static calls. The two-argument constructor always
 * sets kind 1 and ignores its PlayerInternal, storing only the message.
 */
package app.callbacks;

import app.ui.picker.PlayerException;
import app.ui.picker.PlayerInternal;
import app.ui.picker.QueuedMessage;

import util.Logger;

import com.inmobi.media.J4_2;

public final class MessageQueueTask implements Runnable {
    public final Object target;

    public final int kind;

    public MessageQueueTask(PlayerInternal internal, QueuedMessage message) {
        this.kind = 1;
        this.target = message;
    }

    public MessageQueueTask(Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                J4_2.a((J4_2) target);
                break;
            case 1:
                QueuedMessage message = (QueuedMessage) target;
                try {
                    // Taking and releasing the message's monitor waits for any thread holding it,
                    // and gives a memory barrier before the fields are read.
                    synchronized (message) {}
                    try {
                        message.target.handleMessage(message.type, message.payload);
                    } finally {
                        // In finally, so the message is marked processed even when handleMessage
                        // throws.
                        message.markProcessed(true);
                    }
                    break;
                } catch (PlayerException e) {
                    // The PlayerException is logged and rethrown unchecked, because run cannot
                    // throw checked exceptions; markProcessed has already run by then.
                    Logger.error("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e);
                    throw new RuntimeException(e);
                }
            default:
                com.applovin.impl.r1_2.g((com.applovin.impl.r1_2) target);
                break;
        }
    }
}
