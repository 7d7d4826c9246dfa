/*
 * Runs a suspend block with a context's state installed around it, and supplies a flag read from
 * zzoy.
 */
package app.config

import com.google.android.gms.internal.measurement.zzoy
import com.google.android.gms.measurement.internal.zzfx
import java.util.Objects

object ScopeRunner: FlagProvider {

    var cachedNames: Array<String>? = null

    override fun getFlag(): Any {
        // Touches the flag registry first
        zzfx.a
        // The flag is whatever y() returns on the object that zzoy.b supplies.
        return zzoy.b.get().y()
    }

    public fun runWithContext(
        context: T6.h_2,
        value: Any?,
        countOrElement: Any?,
        block: c7.p_2<Any?, Any?, Any?>,
        continuation: T6.e_2<Any?>,
    ): Any? {
        // The context's thread state is installed for the block and restored afterwards
        val oldState = s7.B_2.c(context, countOrElement)
        val result = try {
            // The block gets an r7.s_2 built from the caller's continuation and context, not the
            // continuation itself.
            val frame = r7.s_2(continuation, context)
            if (!Objects.nonNull(block)) {
                with(CoroutineUtils) { block.startUnintercepted(value, frame) }
            } else {
                block.invoke(value, frame)
            }
        } finally {
            // Runs even when the block throws, so a failure can't leave the installed state
            // behind.
            s7.B_2.a(context, oldState)
        }
        return result
    }
}
