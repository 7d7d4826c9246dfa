package tasks.bridge

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

import n7.k_2

/** [OnCompleteListener] that forwards its task's result to a continuation. */
internal class TaskResultCallback<TResult>(
  private val continuation: k_2<TResult>
) : OnCompleteListener<TResult> {

  /**
   * A non-null exception always takes the failure branch, whatever isCanceled reports.
   */
  override fun onComplete(task: Task<TResult>) {
    // 1. Try to get the exception if we have one.
    val exception: Exception? = task.exception

    if (exception == null) {
      // 2. Otherwise, check for cancellation.
      if (task.isCanceled) {
        continuation.m(null)
      } else {
        // 3. Otherwise, deliver the result.
        @Suppress("UNCHECKED_CAST")
        val result: TResult = task.result as TResult
        // Reached only when the task has no exception and is not canceled, so the result read here
        // comes from a successful task.
        continuation.resumeWith(Result.success(result))
      }
    } else {
      // 4. Propagate the exception on failure.
      continuation.resumeWith(Result.failure(exception))
    }
  }
}
