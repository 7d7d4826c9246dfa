package app.config

import com.google.android.gms.internal.measurement.zzoy
import com.google.android.gms.measurement.internal.zzfx
import java.util.concurrent.CancellationException

object ChannelConsumer : FlagProvider {

    override fun getFlag(): Any {
        // Touches the flag registry first
        zzfx.a
        return zzoy.b.get().m0()
    }

    /**
     * Forwards every received element to this collector, then cancels the channel only if
     * cancelChannel is set.
     */
    suspend fun <T> q7.d_2<T>.consumeChannel(
        channel: p7.q_2<T>,
        cancelChannel: Boolean,
    ) {
        // A throwing collector rethrows its stored failure before anything is received
        if (this is q7.y_2) throw this.a
        val receiveChannel: p7.t_2<T> = channel
        var cause: Throwable? = null
        try {
            val iterator = channel.d.a_2()
            while (iterator.a()) {
                d(iterator.next())
            }
        } catch (e: Throwable) {
            // Recorded so the finally block can hand it on as the cancel cause.
            cause = e
            throw e
        } finally {
            // When cancelChannel is false, the channel is left untouched here, even after a
            // failure.
            if (cancelChannel) {
                // Transform any user failure into the cancellation of consuming coroutine
                val lastCause = when (cause) {
                    null, is CancellationException -> cause
                    else -> CancellationException("Channel was consumed, consumer had failed").apply { initCause(cause) }
                }
                receiveChannel.b(lastCause)
            }
        }
    }
}
