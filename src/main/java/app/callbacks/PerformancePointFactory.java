/*
 * Wraps the platform PerformancePoint constructor taking width, height and frame rate; requires
 * API 29.
 */
package app.callbacks;

import android.media.MediaCodecInfo;

public final class PerformancePointFactory {
  public static MediaCodecInfo.VideoCapabilities.PerformancePoint create(int width, int height, int frameRate) {
    return new MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, frameRate);
  }
}
