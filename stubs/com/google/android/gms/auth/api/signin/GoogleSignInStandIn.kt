package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration
import com.google.android.gms.auth.api.signin.internal.zbn
import com.google.android.gms.common.api.Status

/**
 * Stand-in for Google's sign-in screen (Play services' SignInHubActivity and the account consent
 * behind it, which need Google's servers): answers the intent of GoogleSignInClient.signInIntent
 * with the account kept in the "google_auth" settings ("email"), granted the scopes the intent asks
 * for, and keeps it as the signed-in account as SignInHubActivity does. With no account kept it
 * answers as a cancelled sign-in.
 */
object GoogleSignInStandIn {
    fun answer(context: Context, signInIntent: Intent): Intent {
        val email = context.applicationContext.getSharedPreferences("google_auth", Context.MODE_PRIVATE).getString("email", null)
            ?: return Intent().putExtra("googleSignInStatus", Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED))
        val config = signInIntent.getBundleExtra("config")!!.getParcelable<SignInConfiguration>("config")!!
        val options = config.zba() // the requested options; Play services names no other getter
        // Granted the requested scopes (Play services names no public factory that grants them).
        val account = GoogleSignInAccount.zaa(null, null, email, null, null, null, null,
            System.currentTimeMillis() / 1000 + 3600, email, options.scopeArray.toSet())
        zbn.zbc(context).zbe(options, account) // what SignInHubActivity does with a signed-in account
        return Intent().putExtra("googleSignInAccount", account)
    }
}
