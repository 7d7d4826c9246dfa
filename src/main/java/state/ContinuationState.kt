/*
 * Keeps one state object per instance and swaps it without locks through an
 * AtomicReferenceFieldUpdater. tryUpdateState adds values to a list while registered, and a moves
 * the state to cancelled unless it is already completed.
 */
package state

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import n7.G0_2
import n7.h_2
import n7.i_2
import s7.u_2

class ContinuationState<in R> : h_2, ContinuationHandle, G0_2 {

    companion object {
        val stateUpdater: AtomicReferenceFieldUpdater<ContinuationState<*>, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(
                ContinuationState::class.java,
                Any::class.java, "state\$volatile",
            )
    }

    // Accessed only through stateUpdater, which looks the field up by name
    @Volatile
    private var `state$volatile`: Any? = null

    // Returns 1 when registered, 2 when cancelled, 3 when completed
    fun tryUpdateState(v: Any?): Int {
        while (true) {
            // Each pass reads the state again and retries after a failed compareAndSet, so an
            // append that loses a race is tried again rather than dropped. An i_2 state is read
            // again until it changes.
            val curState = stateUpdater.get(this)
            when {
                curState is i_2 ->
                    continue

                curState == StateConstants.COMPLETED || curState is Marker ->
                    return 3

                curState == StateConstants.CANCELLED ->
                    return 2

                curState == StateConstants.REGISTERED -> {
                    // The first value turns the registered marker into a one-element list:
                    // registering v and then w gives [v] and then [v, w], each a new list.
                    val newState = v.let { listOf(it) }
                    if (stateUpdater.compareAndSet(this, curState, newState)) {
                        return 1
                    }
                }

                curState is List<*> -> {
                    // A new list is built instead of changing the old one, so compareAndSet
                    // compares against a snapshot that stays as it was.
                    val newState = ArrayList<Any?>(curState.size + 1).apply {
                        addAll(curState)
                        add(v)
                    }
                    if (stateUpdater.compareAndSet(this, curState, newState)) {
                        return 1
                    }
                }

                else ->
                    error("Unexpected state: $curState")
            }
        }
    }

    override fun a(cause: Throwable?) {
        while (true) {
            val curState = stateUpdater.get(this)
            val newState = StateConstants.CANCELLED

            when {
                // Cancelling loops until its compareAndSet succeeds and replaces any state except
                // COMPLETED, including a list of registered values.
                curState === StateConstants.COMPLETED -> return
                stateUpdater.compareAndSet(this, curState, newState) -> return
            }
        }
    }

    override fun b(segment: u_2<*>, index: Int) {
        Unit
    }

    override fun c(value: Any?, result: Any?): Boolean {
        val updateResult = tryUpdateState(value)
        return updateResult == 0
    }

    inner class Marker

}
