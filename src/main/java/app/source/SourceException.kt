package app.source

/**
 * Failures of a source operation. [message] is shown to the user when it is set.
 */
sealed class SourceException(message: String?, cause: Throwable?) : Exception(message, cause) {

    /** The account may not read, rename, change or delete the file. */
    class PermissionException(message: String? = null, val errorCode: Int = 0) :
        SourceException(message, null)

    /** The server answered with an error status. */
    class HttpStatusException(val statusCode: Int, cause: Throwable?) :
        SourceException(cause?.message, cause)

    /** The source has no valid sign-in (missing or expired credentials or token). */
    class AuthException(
        message: String? = null,
        cause: Throwable? = null,
        val errorCode: Int = 0
    ) : SourceException(message, cause)

    /** The server could not be reached. */
    class NetworkException(cause: Throwable?) : SourceException(cause?.message, cause)

    /** A write (upload, rename, delete) failed. */
    class SourceWriteException(message: String? = null, val errorCode: Int = 0) :
        SourceException(message, null)
}
