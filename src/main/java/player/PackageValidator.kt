package player

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import java.security.MessageDigest

/**
 * Decides which apps may browse the media library: the verdict per package is kept in
 * [callerCache] (with the UID it was computed for) by MusicService.onGetRoot, which compares the
 * caller's signature with [allowedCallers] and [platformSignature].
 */
class PackageValidator(val context: Context) {

    val packageManager: PackageManager = context.packageManager

    /** Package name to (UID, known caller). */
    val callerCache = mutableMapOf<String, Pair<Int, Boolean>>()

    /**
     * Apps allowed by package name and signing certificate hash. None are listed: the app itself,
     * the system, platform-signed apps, holders of MEDIA_CONTENT_CONTROL and enabled notification
     * listeners are let in by onGetRoot.
     */
    val allowedCallers: Map<String, KnownCallerInfo> = emptyMap()

    /** Hash of the platform's signing certificate, or null when it cannot be read. */
    val platformSignature: String? = readPlatformSignature()

    data class CallerInfo(
        val name: String,
        val packageName: String,
        val uid: Int?,
        val signature: String?,
        val permissions: Set<String>
    )

    data class KnownCallerInfo(
        val name: String,
        val packageName: String,
        val signatures: Set<KnownSignature>
    )

    data class KnownSignature(
        val signature: String,
        val release: Boolean
    )

    @SuppressLint("PackageManagerGetSignatures")
    @Suppress("DEPRECATION")
    private fun readPlatformSignature(): String? {
        return try {
            val platformInfo = packageManager.getPackageInfo("android", PackageManager.GET_SIGNATURES)
            val signatures = platformInfo.signatures
            if (signatures == null || signatures.size != 1) null else getSignatureHash(signatures[0].toByteArray())
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    companion object {
        /**
         * SHA-256 of a signing certificate as colon-separated upper-case hex pairs.
         */
        fun getSignatureHash(certificate: ByteArray): String {
            val digest = MessageDigest.getInstance("SHA256").digest(certificate)
            return digest.joinToString(":") { String.format("%02X", it) }
        }
    }
}
