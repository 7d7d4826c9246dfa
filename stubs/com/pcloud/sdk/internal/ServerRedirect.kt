// Not a stand-in: an addition to the served com.pcloud.sdk:java-core 1.8.1, in its package because the
// SDK takes as authenticator only its own package-private RealAuthenticator (the interceptor that
// signs each call) and builds its OkHttpClient itself (withClient keeps only the pool, dispatcher,
// cache and timeouts). It signs each call with the token authenticator it wraps and sends it to the
// address [redirect] gives, so PCloud's calls reach the replacement server its setting names.
package com.pcloud.sdk.internal

import com.pcloud.sdk.Authenticator
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/** The authenticator to hand to ApiClient.Builder.authenticator (the class itself can't be public). */
fun ServerRedirect(signer: Authenticator, redirect: (HttpUrl) -> HttpUrl): Authenticator = Redirect(signer, redirect)

private class Redirect(private val signer: Authenticator, private val redirect: (HttpUrl) -> HttpUrl) : RealAuthenticator() {
    override fun intercept(chain: Interceptor.Chain): Response = (signer as Interceptor).intercept(object : Interceptor.Chain by chain {
        override fun proceed(request: Request) = chain.proceed(request.newBuilder().url(redirect(request.url)).build())
    })
}
