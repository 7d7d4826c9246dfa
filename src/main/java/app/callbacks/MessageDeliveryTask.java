/*
 * Defers a three-argument delivery. Kind 0 passes a v6_2 and two Strings to v6_2.a. Any other kind
 * hands a MediaFormat and a TrackGroupInfo to the listener of a FormatListener.Dispatcher.
 */
package app.callbacks;

import app.ui.picker.MediaFormat;

import events.FormatListener;

import tracks.TrackGroupInfo;

import util.Platform;

import com.inmobi.media.v6_2;

public final class MessageDeliveryTask implements Runnable {
  public final Object target;
  public final Object argument;
  public final Object extra;

  public final int kind;

  public MessageDeliveryTask(Object target, Object argument, Object extra, final int kind) {
    this.kind = kind;
    this.target = target;
    this.argument = argument;
    this.extra = extra;
  }

  @Override
  public final void run() {
    Object target = this.target;
    Object argument = this.argument;
    Object extra = this.extra;
    switch (kind) {
      case 0:
        v6_2.a((v6_2) target, (String) argument, (String) extra);
        break;
      default:
        FormatListener.Dispatcher owner = (FormatListener.Dispatcher) target;
        MediaFormat format = (MediaFormat) argument;
        TrackGroupInfo trackGroup = (TrackGroupInfo) extra;
        // The listener is read from the dispatcher when the task runs, not when it is built, so it
        // reflects the dispatcher's field at run time.
        FormatListener delivery = owner.listener;
        // Static field read whose value is not used.
        int sdkInt = Platform.sdkInt;
        delivery.onFormatChanged(format, trackGroup);
        break;
    }
  }
}
