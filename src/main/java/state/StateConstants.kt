/*
 * Shared state values that ContinuationState compares its current state against.
 */
package state

import s7.w_2

object StateConstants {
    val REGISTERED: w_2 = w_2("STATE_REG")
    val COMPLETED: w_2 = w_2("STATE_COMPLETED")
    val CANCELLED: w_2 = w_2("STATE_CANCELLED")
}
