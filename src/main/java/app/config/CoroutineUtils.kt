/*
 * Creates and starts continuations for two-argument suspend blocks and supplies a flag read from
 * zzoy. Both builders choose a wrapper by comparing the completion's context with T6.i_2.a.
 */
package app.config

import com.google.android.gms.internal.measurement.zzoy
import com.google.android.gms.measurement.internal.zzfx

object CoroutineUtils: FlagProvider {

    override fun getFlag(): Any {
        // Touches the flag registry first
        zzfx.a
        return zzoy.b.get().H().toInt()
    }

    public fun c7.p_2<Any?, Any?, Any?>.createCoroutineUnintercepted(
        receiver: T6.e_2<Any?>,
        completion: T6.e_2<Any?>,
    ): T6.e_2<P6.q_2> {
        // Blocks that are V6.a_2 build their own continuation through create, skipping the
        // wrapping below.
        if (this is V6.a_2) {
            return create(receiver, completion)
        }
        val context = completion.context
        // Plain suspend lambdas get wrapped into a continuation that starts them on resume
        return if (context == T6.i_2.a) {
            U6.b_2(completion, receiver, this)
        } else {
            U6.c_2(completion, context, this, receiver)
        }
    }

    /**
     * Any continuation that isn't a V6.c_2, or whose intercepted call gives null, is returned
     * unchanged.
     */
    public fun T6.e_2<Any?>.interceptedContinuation(): T6.e_2<Any?> =
        (this as? V6.c_2)?.intercepted() ?: this

    public fun c7.p_2<Any?, Any?, Any?>.startUnintercepted(
        receiver: Any?,
        completion: T6.e_2<Any?>,
    ): Any? {
        val context = completion.context
        // The same context test as in createCoroutineUnintercepted picks U6.d_2 or U6.e_2.
        val continuation: V6.a_2 = if (context == T6.i_2.a) {
            U6.d_2(completion)
        } else {
            U6.e_2(completion, context)
        }
        // The block runs right away on the calling thread, and its return value goes back to the
        // caller unchanged.
        return invoke(receiver, continuation)
    }
}
