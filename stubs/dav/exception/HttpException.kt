// Stand-in for dav4jvm (at.bitfire.dav4jvm.exception.HttpException and subclasses), which is not
// served: a WebDAV request answered with an error status.
package dav.exception

open class HttpException(val code: Int, message: String?) : Exception(message) {

    constructor(response: okhttp3.Response) : this(response.code, "HTTP ${response.code} ${response.message}")
}

/** 401: missing or wrong credentials. */
class UnauthorizedException(response: okhttp3.Response) : HttpException(response)

/** 404: no such resource. */
class NotFoundException(response: okhttp3.Response) : HttpException(response)
