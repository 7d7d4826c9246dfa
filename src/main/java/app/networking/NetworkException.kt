/*
 * Models network failures as IOExceptions that carry a user-facing displayMessage plus the cause;
 * most variants fix their message text, while two take it from the caller.
 */
package app.networking

import org.json.JSONException
import java.io.IOException

open class NetworkException(val displayMessage: String, cause: Throwable?) : IOException(cause) {
    class WrappedException(displayMessage: String, cause: Throwable?) : NetworkException(displayMessage, cause)
    open class MessageException(displayMessage: String, cause: Throwable?) : NetworkException(displayMessage, cause)
    class UnknownException(e: Exception?) :
        NetworkException("Unknown Error! Please try again after some time!!", e)

    /**
     * Subclasses MessageException, so a catch for MessageException also receives parse failures.
     */
    class ParsingException(e: JSONException?) :
        MessageException("Parsing error! Please try again after some time!!", e)

    class ConnectionException(e: IOException?) :
        NetworkException("Cannot connect to Internet...Please check your connection!", e)
}
