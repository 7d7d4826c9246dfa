package app.config

import com.google.android.gms.internal.measurement.zzql
import com.google.android.gms.measurement.internal.zzfx

object CoroutineRunner: FlagProvider {

    override fun getFlag(): Any {
        // Touches the flag registry first
        zzfx.a
        return zzql.b.get().f()
    }

    fun s7.t_2<Any?>.runTransaction(
        receiver: s7.t_2<Any?>,
        block: c7.p_2<Any?, Any?, Any?>,
    ): Any? {
        val result: Any? = try {
            block.invoke(receiver, this)
        } catch (e: n7.P_2) {
            val cause = e.a
            W(n7.t_2(cause, false))
            throw cause
        } catch (e: Throwable) {
            // Any other exception becomes a failure value instead of propagating at once.
            n7.t_2(e, false)
        }
        if (result === U6.a_2.COROUTINE_SUSPENDED) {
            return U6.a_2.COROUTINE_SUSPENDED
        }
        val state = X(result)
        // Still waiting for children, so the caller stays suspended
        if (state === n7.q0_2.b) {
            return U6.a_2.COROUTINE_SUSPENDED
        }
        l0()
        // A failed final state is rethrown only after l0 has run.
        if (state is n7.t_2) throw state.a
        return n7.q0_2.a(state)
    }

    var maxRetries = 10
}
