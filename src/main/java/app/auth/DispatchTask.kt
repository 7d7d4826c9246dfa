/*
 * Runs one of two deferred actions chosen by kind, with target, first and second taken as untyped
 * arguments that each branch casts to its own types. Kind 0 starts an AuthActivity's intent, falls
 * back to handing over the URL string, and records that URL on AuthFlow.defaultState. Any other
 * kind forwards the three arguments to r1_2.o.
 */
package app.auth

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.util.Log
import app.auth2.AuthFlow
import com.applovin.impl.g4_2
import com.applovin.impl.r1_2
import com.dropbox.core.android.AuthActivity
import com.safedk.android.utils.Logger

class DispatchTask(val target: Any?, val first: Any?, val second: Any?, val kind: Int) : Runnable {
	override fun run() {
        when(kind)
		{
			0 -> 	{


				// A wrong argument type for kind 0 throws ClassCastException here.
				val activity: AuthActivity = target as AuthActivity
				val intent: Intent = first as Intent
				val intentUrl: String = second as String
				Log.d("com.dropbox.core.android.AuthActivity", "running startActivity in handler")
				try
				{
					// start the intent if something can handle it, else hand the string back to the activity
					if (IntentResolver.resolve(activity.applicationContext, intent) != null) safedk_Context_startActivity(
							activity,
							intent
						) else {
						activity.b(intentUrl)
					}
				}
				catch  (ex: ActivityNotFoundException)
				{
					Log.e(
						"com.dropbox.core.android.AuthActivity",
						"Could not launch intent. User may have restricted profile",
						ex
					)
					// When the launch fails, the activity finishes and returns before the URL is
					// stored, so intentUrl is only set after a launch attempt that did not throw.
					activity.finish()
					return
				}
				AuthFlow.defaultState.intentUrl = intentUrl
				return

			}

			else -> {
				// Every kind other than 0 lands here, with the same cast-or-throw rule.
				r1_2.o(target as r1_2, first as com.applovin.impl.b_2, second as g4_2)
				return
			}
		}
    }

    companion object {

        /**
         * Writes a fixed log marker, then starts the intent, and silently does nothing when the
         * intent is null.
         */
        @JvmStatic
        fun safedk_Context_startActivity(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }
}
