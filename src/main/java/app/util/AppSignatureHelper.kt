/*
 * Computes an uppercase hex SHA-1 fingerprint, joined by colons, of the app's first signing
 * certificate. It reads signing info on API 28 and later and the deprecated signatures field
 * otherwise. If anything fails, it logs the error and returns null.
 */
package app.util

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import com.garrilin.MainApplication
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object AppSignatureHelper {

    @Throws(PackageManager.NameNotFoundException::class)
    fun getPackageInfo2(application: MainApplication): PackageInfo? {
        val packageName = application.packageName
        // The request flag must match the field read later: signing certificates on API 28 and
        // later, and signatures before that.
        return if (Build.VERSION.SDK_INT >= 28) {
            application.packageManager.getPackageInfo(
                packageName,
                PackageManager.GET_SIGNING_CERTIFICATES
            )
        } else {
            @Suppress("DEPRECATION")
            application.packageManager.getPackageInfo(
                packageName,
                PackageManager.GET_SIGNATURES
            )
        }
    }

    fun getAppSignatureHash(application: MainApplication): String? {
        try {
            val info = getPackageInfo2(application)


            val signatures: Array<Signature>? = if (Build.VERSION.SDK_INT >= 28) {
                info?.signingInfo?.apkContentsSigners
            } else {
                @Suppress("DEPRECATION")
                info?.signatures
            }

            // Only the first signer is hashed, and a null or empty array produces no hash.
            val signature: Signature? =
                if (!signatures.isNullOrEmpty()) signatures[0] else null

            if (signature != null) {
                val md = MessageDigest.getInstance("SHA-1")
                md.update(signature.toByteArray())
                val digest = md.digest()
                // Each digest byte becomes two hex digits joined by colons, so the 20-byte SHA-1
                // digest gives a 59-character string.
                return digest.joinToString(":", transform = { "%02X".format(it) })
                    .also {
                        Logger2.debug("AppSignatureHelper", "App Signature Hash: $it")
                    }
            } else {
                Logger2.error("AppSignatureHelper", "No signature found!")
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Logger2.errorWithCause(
                "AppSignatureHelper",
                "Failed to find package name: ${e.message}",
                e
            )
        } catch (e: NoSuchAlgorithmException) {
            Logger2.errorWithCause(
                "AppSignatureHelper",
                "Algorithm not found: ${e.message}",
                e
            )
        } catch (e: Exception) {
            Logger2.errorWithCause(
                "AppSignatureHelper",
                "An unexpected error occurred: ${e.message}",
                e
            )
        }

        // This is reached when no signature exists or when any exception was caught and logged.
        return null
    }
}
