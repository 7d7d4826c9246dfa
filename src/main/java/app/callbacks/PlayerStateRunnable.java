/*
 * Kind 0 forwards an E1_2 and an AdMetaInfo to E1_2.b. Any other kind applies a
 * PlayerWorker.StateUpdate to a PlayerCore. The update's acknowledged operation count is
 * subtracted from the player's pending count, and the discontinuity and play-when-ready reasons
 * are stored on the player as they arrive. The state is committed only when the count reaches
 * zero: source holder timelines are refreshed, a discontinuity position is worked out, and
 * updateState is called. Updates that arrive while operations are still pending only accumulate.
 */
package app.callbacks;

import playback.PlayerCore;
import playback.PlayerState;
import playback.ListTimeline;
import playback.PlayerWorker;
import playback.MediaTimeline;

import checks.Checks;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.media.E1_2;

import java.util.Arrays;
import java.util.List;

import source.SegmentId;

public final class PlayerStateRunnable implements Runnable {

    public final int kind;
    public final Object first;
    public final Object second;

    public PlayerStateRunnable(int i, Object obj, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                E1_2.b((E1_2) this.first, (AdMetaInfo) this.second);
                return;
            default:
                PlayerCore player = (PlayerCore) this.first;
                PlayerWorker.StateUpdate update = (PlayerWorker.StateUpdate) this.second;
                // Example: with 3 pending operations and an update acknowledging 2, one remains
                // and the state is held back; a later update acknowledging 1 brings the count to 0
                // and commits.
                int i = player.pendingOperationAcks - update.operationAcks;
                player.pendingOperationAcks = i;
                // Discontinuity data is kept across held-back updates, so the eventual commit
                // still reports it.
                if (update.positionDiscontinuity) {
                    player.pendingDiscontinuityReason = update.discontinuityReason;
                    player.hasPendingDiscontinuity = true;
                }
                if (update.hasPlayWhenReadyReason) {
                    player.pendingPlayWhenReadyReason = update.playWhenReadyReason;
                }
                // The new state is applied only after every pending operation is acknowledged.
                if (i == 0) {
                    MediaTimeline timeline = update.state.timeline;
                    // When a non-empty timeline becomes empty, any masked window index and
                    // position are cleared.
                    if (!player.state.timeline.isEmpty() && timeline.isEmpty()) {
                        player.maskingWindowIndex = -1;
                        player.maskingPositionMs = 0;
                    }
                    if (!timeline.isEmpty()) {
                        List asList = Arrays.asList(((ListTimeline) timeline).timelines);
                        // The list timeline must have exactly one child per source holder, in the
                        // same order; a size mismatch fails the state check.
                        Checks.checkState(asList.size() == player.sourceHolders.size());
                        for (int i2 = 0; i2 < asList.size(); i2++) {
                            ((PlayerCore.SourceHolder) player.sourceHolders.get(i2)).timeline = (MediaTimeline) asList.get(i2);
                        }
                    }
                    boolean z = player.hasPendingDiscontinuity;
                    // This value equals Long.MIN_VALUE + 1. It is what updateState receives
                    // whenever no discontinuity is reported.
                    long j = -9223372036854775807L;
                    if (z) {
                        // A pending discontinuity is reported only if the segment changed or the
                        // requested position differs from the current position; otherwise it is
                        // dropped.
                        if (!update.state.segmentId.equals(player.state.segmentId) || update.state.requestedPositionUs != player.state.positionUs) {
                            z = true;
                        } else {
                            z = false;
                        }
                        if (z) {
                            // For a content segment in a non-empty timeline the position is
                            // shifted by the span's offset. For example, a requested 2000000 us
                            // with an offset of 500000 gives 2500000. Ad segments and empty
                            // timelines use the requested position as is.
                            if (!timeline.isEmpty() && !update.state.segmentId.isAd()) {
                                PlayerState state = update.state;
                                SegmentId segmentId = state.segmentId;
                                long j2 = state.requestedPositionUs;
                                Object obj = segmentId.uid;
                                MediaTimeline.Span span = player.span;
                                timeline.getSpan(obj, span);
                                j = j2 + span.offsetUs;
                            } else {
                                j = update.state.requestedPositionUs;
                            }
                        }
                    } else {
                        z = false;
                    }
                    // This is cleared before updateState, so the next batch of updates starts
                    // without a pending discontinuity.
                    player.hasPendingDiscontinuity = false;
                    player.updateState(update.state, 1, player.pendingPlayWhenReadyReason, z, player.pendingDiscontinuityReason, j, -1, false);
                    return;
                }
                return;
        }
    }
}
