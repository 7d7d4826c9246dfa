/*
 * Holds the inputs of one authorization attempt, plus a PKCE verifier and challenge generated
 * whenever an AuthState is constructed, plus a nonce set later. AuthState replaces the data-class
 * equals, hashCode and toString so they also cover the PKCE manager and nonce, which live outside
 * the constructor. The companion exposes a default state and a PKCE flag as mutable static fields.
 */
package app.auth2

import app.auth.AuthHost
import app.auth.GrantedScopesMode
import app.auth.PkceManager
import app.auth.RequestConfig
import app.auth.TokenAccessType
import app.config.ExceptionUtils
import app.encoding.Base64Encoder
import app.hashing.IntHasher
import java.io.UnsupportedEncodingException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class AuthFlow {

    /**
     * Because mPKCEManager is initialised in the class body, copy() runs the initialiser again.
     * The copy gets a newly drawn verifier and a null mAuthStateNonce.
     */
    data class AuthState(
        val mHost: AuthHost? = null,
        val mAppKey: String? = null,
        val mApiType: String? = null,
        val mDesiredUid: String? = null,
        val mAlreadyAuthedUids: List<String> = emptyList(),
        val mSessionId: String? = null,
        val mTokenAccessType: Int = 0,
        val mRequestConfig: RequestConfig? = null,
        val mScope: String? = null,
        val mIncludeGrantedScopes: GrantedScopesMode? = null
    ) {
        // Fresh PKCE code verifier and its SHA-256, URL-safe Base64 challenge
        val mPKCEManager: PkceManager = PkceManager().also { manager ->
            val builder = StringBuilder()
            // Builds a 128-character verifier; nextInt(66) yields indices 0 to 65, which covers
            // all 66 characters of the alphabet string.
            for (index in 0 until 128) {
                builder.append(
                    "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-._~"[PkceManager.random.nextInt(66)]
                )
            }
            val codeVerifier = builder.toString()
            manager.codeVerifier = codeVerifier
            // Hashes the verifier's ASCII bytes with SHA-256, encodes the digest with the given
            // alphabet, and strips any trailing '=' padding with the regex.
            manager.codeChallenge = try {
                Base64Encoder.encode(
                    "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_",
                    MessageDigest.getInstance("SHA-256").digest(codeVerifier.toByteArray(Charsets.US_ASCII))
                ).replace(Regex("=+$"), "")
            } catch (e: NoSuchAlgorithmException) {
                // Either failure is wrapped and rethrown, so the AuthState constructor throws
                // instead of leaving the manager without a challenge.
                throw ExceptionUtils.wrap("Impossible", e)
            } catch (e: UnsupportedEncodingException) {
                throw ExceptionUtils.wrap("Impossible", e)
            }
        }

        /**
         * Kept out of copy() but included in equals and hashCode, so setting it changes the hash
         * of a state already stored in a hash-based collection.
         */
        var mAuthStateNonce: String? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is AuthState) {
                return false
            }
            // Unlike every other field, mIncludeGrantedScopes is compared by reference with ===.
            return this.mHost == other.mHost
                    && this.mPKCEManager == other.mPKCEManager
                    && this.mAuthStateNonce == other.mAuthStateNonce
                    && this.mAppKey == other.mAppKey
                    && this.mApiType == other.mApiType
                    && this.mDesiredUid == other.mDesiredUid
                    && this.mAlreadyAuthedUids == other.mAlreadyAuthedUids
                    && this.mSessionId == other.mSessionId
                    && this.mTokenAccessType == other.mTokenAccessType
                    && this.mRequestConfig == other.mRequestConfig
                    && this.mScope == other.mScope
                    && this.mIncludeGrantedScopes === other.mIncludeGrantedScopes
        }

        override fun hashCode(): Int {
            // 961 also covers the result slot, which is always null
            var result = (mHost?.hashCode() ?: 0) * 961
            result = (mPKCEManager.hashCode() + result) * 31
            result = (result + (mAuthStateNonce?.hashCode() ?: 0)) * 31
            result = (result + (mAppKey?.hashCode() ?: 0)) * 31
            result = (result + (mApiType?.hashCode() ?: 0)) * 31
            result = (result + (mDesiredUid?.hashCode() ?: 0)) * 31
            result = (mAlreadyAuthedUids.hashCode() + result) * 31
            result = (result + (mSessionId?.hashCode() ?: 0)) * 31
            // An access type of 0 contributes 0 rather than IntHasher.hash(0); every other value
            // goes through the hasher.
            result = (result + (if (mTokenAccessType == 0) 0 else IntHasher.hash(mTokenAccessType))) * 31
            result = (result + (mRequestConfig?.hashCode() ?: 0)) * 31
            result = (result + (mScope?.hashCode() ?: 0)) * 31
            return result + (mIncludeGrantedScopes?.hashCode() ?: 0)
        }

        override fun toString(): String {
            val sb = StringBuilder().apply {
                append("State(mHost=")
                append(mHost)
                append(", result=")
                append("null")
                append(", mPKCEManager=")
                append(mPKCEManager)
                append(", mAuthStateNonce=")
                append(mAuthStateNonce)
                append(", mAppKey=")
                append(mAppKey)
                append(", mApiType=")
                append(mApiType)
                append(", mDesiredUid=")
                append(mDesiredUid)
                append(", mAlreadyAuthedUids=")
                append(mAlreadyAuthedUids)
                append(", mSessionId=")
                append(mSessionId)
                append(", mTokenAccessType=")
                // Shows the access type by name via TokenAccessType.nameOf rather than as its
                // number.
                append(TokenAccessType.nameOf(mTokenAccessType))
                append(", mRequestConfig=")
                append(mRequestConfig)
                append(", mScope=")
                append(mScope)
                append(", mIncludeGrantedScopes=")
                append(mIncludeGrantedScopes)
                append(")")
            }
            return sb.toString()
        }
    }

    companion object {
        @JvmField
        var defaultState: AuthState = AuthState()

        @JvmField
        var pkceEnabled = false
    }
}
