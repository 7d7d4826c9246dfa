/*
 * Maps each incoming rollout assignment to a b_2, cutting its parameter value to 256 characters,
 * and passes the list to controller.f.b. Only when that call returns true is an o_2 built from
 * f.a() handed to controller.b.b.a.
 */
package crashlytics.rollouts

import android.util.Log

import D3.b_2
import D3.l_2
import D3.o_2
import D3.q_2

import s4.c_2
import s4.d_2
import s4.e_2

class CrashlyticsRolloutsListener(
    private val controller: q_2,
) : e_2 {
  override fun a(rolloutsState: c_2) {
    val assignments = rolloutsState.a.map(::mapRolloutAssignment)

    // The check and the read of f.a() run under one lock on controller.f, so other code
    // synchronizing on it cannot run between them.
    synchronized(controller.f) {
      if (controller.f.b(assignments)) {
        val updatedAssignments = controller.f.a()
        controller.b.b.a(o_2(0, controller, updatedAssignments))
      }
    }

    if (Log.isLoggable(TAG, Log.DEBUG)) {
      Log.d(TAG, "Updated Crashlytics Rollout State", null)
    }
  }
}

private const val TAG = "FirebaseCrashlytics"

private fun mapRolloutAssignment(input: d_2): l_2 {
  var parameterValue = input.b()
  // Parameter values are capped at 256 characters.
  if (parameterValue.length > 256) {
    // Example: a 300-character value keeps characters 0 through 255; values of 256 or fewer
    // characters pass unchanged.
    parameterValue = parameterValue.substring(0, 256)
  }
  return b_2(
      input.d(),
      input.c(),
      input.a(),
      parameterValue,
      input.e(),
  )
}
