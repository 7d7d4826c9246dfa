/*
 * Clears OneDrive's cached account, auth result and stored login, then signs the application out,
 * returning its result.
 */
package app.source.dropbox

import android.content.Context
import com.microsoft.identity.client.ISingleAccountPublicClientApplication

        class SignOutCoroutine(val context: Context, val application: ISingleAccountPublicClientApplication) {
            suspend fun run(): Any {
                return try {
                    OneDriveSource.cachedAccount = null
                    OneDriveSource.authResult = null
                    OneDriveSource.prefs.logout(context)
                    // An exception at any step skips the remaining steps and yields Unit.
                    application.signOut()
                } catch (ignore: Exception) {
                    Unit
                }
            }
        }
