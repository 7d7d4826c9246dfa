// Stand-in for dav4jvm (at.bitfire.dav4jvm.BasicDigestAuthHandler, Basic part), which is not
// served: sends HTTP Basic credentials with every request and answers a 401 challenge once.
package dav

import okhttp3.Authenticator
import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class BasicAuth(username: String, password: String) : Authenticator, Interceptor {

    private val credentials = Credentials.basic(username, password, Charsets.UTF_8)

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.header("Authorization") != null) {
            return chain.proceed(request)
        }
        return chain.proceed(request.newBuilder().header("Authorization", credentials).build())
    }

    override fun authenticate(route: Route?, response: Response): Request? {
        // the same credentials were refused already: give up and let the 401 through
        if (response.request.header("Authorization") == credentials) {
            return null
        }
        return response.request.newBuilder().header("Authorization", credentials).build()
    }
}
