package crashlytics.rollouts

import E3.T_2
import E3.f0_2

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process

internal object ProcessInfoHelper {

  /**
   * Returns all running application processes for the given application context.
   *
   * The returned processes are filtered by the application UID and are returned in the order
   * reported by the [ActivityManager].
   *
   * @param context Context used to query the running application processes.
   * @return A list of process details representing all running processes associated with the
   *   application.
   */
  fun getAppProcesses(
      context: Context,
  ): List<f0_2.e_2.d_2.a_2.c_2> {
    val appUid = context.applicationInfo.uid
    val appProcessName = context.applicationInfo.processName

    // A missing ActivityManager or a null process list yields an empty list rather than an
    // exception.
    return (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)
        ?.runningAppProcesses
        .orEmpty()
        .filterNotNull()
        .filter { process -> process.uid == appUid }
        .map { process ->
          val builder = T_2.a_2()
          // A process entry without a name throws instead of being skipped.
          val processName = process.processName ?: throw NullPointerException("Null processName")
          // e records which of pid (1), importance (2) and default flag (4) have been set.
          builder.a = processName
          builder.b = process.pid
          builder.e = (builder.e.toInt() or 1).toByte()
          builder.c = process.importance
          builder.e = (builder.e.toInt() or 2).toByte()
          // True only for the process whose name equals applicationInfo.processName.
          builder.d = processName == appProcessName
          builder.e = (builder.e.toInt() or 4).toByte()
          builder.a()
        }
  }

  /**
   * Returns the current application process information.
   *
   * The implementation first attempts to match the current process ID against the list of running
   * application processes using [getAppProcesses]. If no matching process is found, a synthetic
   * process description is created using the current process PID and process name.
   *
   * For Android API levels where the process name cannot be obtained directly, an empty process
   * name is used as a fallback.
   *
   * @param context Context used to resolve and enumerate application processes.
   * @return The process details representing the current process. If the current process cannot
   *   be found in the running application processes list, a synthetic process description is
   *   returned instead.
   */
  fun getCurrentProcess(
      context: Context,
  ): f0_2.e_2.d_2.a_2.c_2 {
    val currentPid = Process.myPid()

    // Matches on pid; if several entries share it, the first one wins.
    val currentProcess =
        getAppProcesses(context = context)
            .firstOrNull { process -> process.b() == currentPid }
    // Current process can be part of app processes in some case, return early
    if (currentProcess != null) {
      return currentProcess
    }

    // Process.myProcessName exists from API 33 but is used only above TIRAMISU, so API 33 itself
    // takes the getProcessName branch.
    val processName =
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
          Process.myProcessName()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
          // Application.getProcessName exists from API 28 (P); a null result becomes an empty
          // string.
          Application.getProcessName().orEmpty()
        } else {
          // Can't get process name, return an empty string
          ""
        }

    val builder = T_2.a_2()
    builder.a = processName
    builder.b = currentPid
    builder.e = (builder.e.toInt() or 1).toByte()
    // Fallback values: 0 in the field getAppProcesses fills from importance, and false for the
    // name match.
    builder.c = 0
    builder.d = false
    // All three bits are set at once (1 or 2 or 4 = 7), matching the entries built in
    // getAppProcesses.
    builder.e = (builder.e.toInt() or 2 or 4).toByte()
    return builder.a()
  }
}
