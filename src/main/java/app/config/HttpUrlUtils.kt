package app.config

import okhttp3.HttpUrl

object HttpUrlUtils {

    fun stripTrailingEmptySegment(url: HttpUrl): HttpUrl {
        return if (url.pathSegments.last() == "") {
            url.newBuilder()
                .removePathSegment(url.pathSize - 1)
                .build()
        } else {
            url
        }
    }
}
