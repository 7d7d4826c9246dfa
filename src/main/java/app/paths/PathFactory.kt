/*
 * Builds Path outlines through screen points, either as straight segments or as cubic curves. Both
 * builders need at least one point. The object also serves as a FlagProvider.
 */
package app.paths

import android.graphics.Path
import app.config.FlagProvider
import app.ui.target.DataPoint
import com.google.android.gms.internal.measurement.zzqf
import com.google.android.gms.internal.measurement.zzqg
import com.google.android.gms.measurement.internal.zzfx

object PathFactory : FlagProvider {
    @JvmStatic
    fun linePath(dataPoints: MutableList<DataPoint>) = Path().apply {
        // first() throws on an empty list, and a single point gives a path holding only the move.
        moveTo(dataPoints.first().screenPositionX, dataPoints.first().screenPositionY)
        for (i in 1 until dataPoints.size) {
            lineTo(
                dataPoints[i].screenPositionX,
                dataPoints[i].screenPositionY,
            )
        }
    }

    @JvmStatic
    fun smoothPath(dataPoints: MutableList<DataPoint>) = Path().apply {
        moveTo(dataPoints.first().screenPositionX, dataPoints.first().screenPositionY)
        // One cubic curve joins each neighbouring pair, so n points give n-1 curves.
        for (j in 0 until dataPoints.lastIndex) {
            val prevDx = dataPoints[j].screenPositionX
            val prevDy = dataPoints[j].screenPositionY
            val curDx = dataPoints[j + 1].screenPositionX
            val curDy = dataPoints[j + 1].screenPositionY
            // calculate the previous x- and dy values
            val prevPrevPoint = dataPoints[(j - 1).coerceIn(0, dataPoints.size - 1)]
            val nextNextPoint = dataPoints[(j + 2).coerceIn(0, dataPoints.size - 1)]

            val prevPrevDx = prevPrevPoint.screenPositionX
            val prevPrevDy = prevPrevPoint.screenPositionY
            val nextNextDx = nextNextPoint.screenPositionX
            val nextNextDy = nextNextPoint.screenPositionY

            val smoothIntensity = 0.2f
            // Each control point moves 0.2 of the span between the neighbours on either side. For
            // example, x values 0, 10, 20 give the first curve control x values 0+2=2 and 10-4=6.
            val prevDX = (curDx - prevPrevDx) * smoothIntensity
            val prevDY = (curDy - prevPrevDy) * smoothIntensity


            val curDX = (nextNextDx - prevDx) * smoothIntensity
            val curDY = (nextNextDy - prevDy) * smoothIntensity

            cubicTo(prevDx + prevDX, prevDy + prevDY, curDx - curDX, curDy - curDY, curDx, curDy)
        }
    }

    /**
     * Reads its value from static holders in the measurement library, and the cast throws
     * ClassCastException if the held object is not a zzqg.
     */
    override fun provide(): Any? {
        // Makes sure the flag registry is initialised first.
        zzfx.a
        return (zzqf.b.a.a as zzqg).L()
    }
}
