package animation

import android.view.animation.RotateAnimation
import android.view.animation.Transformation

/**
 * A rotation that can be paused: while [isPaused] is true the start time is moved along with the
 * clock, so the view holds its current angle, and the turn resumes from there when unpaused.
 */
class SpinAnimation(
    fromDegrees: Float,
    toDegrees: Float,
    pivotXType: Int,
    pivotXValue: Float,
    pivotYType: Int,
    pivotYValue: Float
) : RotateAnimation(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue) {

    var isPaused = false

    /** Time into the animation at which it was paused; -1 while running. */
    private var elapsedAtPause = -1L

    override fun getTransformation(currentTime: Long, outTransformation: Transformation): Boolean {
        if (isPaused) {
            if (elapsedAtPause < 0L) {
                elapsedAtPause = if (startTime > 0L) currentTime - startTime else 0L
            }
            startTime = currentTime - elapsedAtPause
        } else {
            elapsedAtPause = -1L
        }
        return super.getTransformation(currentTime, outTransformation)
    }
}
