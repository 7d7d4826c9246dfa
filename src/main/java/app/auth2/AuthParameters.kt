/*
 * Holds a fixed set of authorization parameters and defines value equality over its five
 * properties. hashCode and toString also fold in constants for fields the class does not store,
 * such as the token access type. Because those constants are the same for all instances, they do
 * not affect consistency with equals.
 */
package app.auth2

import app.auth.AuthHost
import app.auth.RequestConfig
import app.hashing.IntHasher

class AuthParameters(
    val appKey: String,

    val alreadyAuthedUids: List<String>,

    val requestConfig: RequestConfig,

    val host: AuthHost,

    val scope: String?
) {
    override fun equals(other: Any?) = if (this === other) {
        true
    } else if (other is AuthParameters) {
        appKey == other.appKey &&
                alreadyAuthedUids == other.alreadyAuthedUids &&
                requestConfig == other.requestConfig &&
                host == other.host &&
                scope == other.scope
    } else {
        false
    }

    override fun hashCode(): Int {
        // Only the five properties vary; every constant term is the same for all instances, so
        // objects that are equal under equals always get equal hashes.
        var result = (appKey.hashCode() * 31 + 49) * 961
        result = (alreadyAuthedUids.hashCode() + result) * 961
        // The token access type is always OFFLINE, passed here as 2
        result = (IntHasher.hash(2) + result) * 31
        result = (requestConfig.hashCode() + result) * 31
        result = (host.hashCode() + result) * 31
        return (result + (scope?.hashCode() ?: 0)) * 31
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.apply {
            append("AuthParameters(sAppKey=")
            append(appKey)
            append(", sApiType=")
            // The api type, uid, session id, access type and granted-scopes entries are printed as
            // fixed text, not read from any property.
            append("1")
            append(", sDesiredUid=")
            append("null")
            append(", sAlreadyAuthedUids=")
            append(alreadyAuthedUids)
            append(", sSessionId=")
            append("null")
            append(", sTokenAccessType=")
            append("OFFLINE")
            append(", sRequestConfig=")
            append(requestConfig)
            append(", sHost=")
            append(host)
            append(", sScope=")
            append(scope)
            append(", sIncludeGrantedScopes=")
            append("null")
            append(")")
        }
        return sb.toString()
    }
}
