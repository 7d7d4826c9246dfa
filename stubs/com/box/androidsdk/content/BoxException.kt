// Stand-in for the Box Android Content SDK's BoxException (the SDK is not served).
package com.box.androidsdk.content

open class BoxException(message: String?, private val responseCode: Int = 0, cause: Throwable? = null) :
    Exception(message, cause) {

    enum class ErrorType {
        NETWORK_ERROR,
        INVALID_GRANT_TOKEN_EXPIRED,
        UNAUTHORIZED,
        OTHER
    }

    open fun getResponseCode(): Int = responseCode

    open fun getErrorType(): ErrorType = when {
        cause is java.io.IOException -> ErrorType.NETWORK_ERROR
        responseCode == 401 -> ErrorType.UNAUTHORIZED
        else -> ErrorType.OTHER
    }

    /** A failed token refresh; fatal when the sign-in is no longer valid. */
    class RefreshFailure(e: BoxException) : BoxException(e.message, e.getResponseCode(), e) {
        fun isErrorFatal(): Boolean = getResponseCode() == 400 || getResponseCode() == 401
    }
}
