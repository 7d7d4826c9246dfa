/*
 * Passes each PixelCopy completion code to the static Qa.a, together with the target and host this
 * listener was built with.
 */
package app.callbacks

import android.view.PixelCopy
import com.inmobi.media.Qa
import kotlin.jvm.internal.s_2

class PixelCopyListener(
        val target: s_2,
        val host: Qa
) : PixelCopy.OnPixelCopyFinishedListener {
    override fun onPixelCopyFinished(copyResult: Int) {
        Qa.a(target, host, copyResult)
    }
}
