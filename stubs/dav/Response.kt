// Stand-in for dav4jvm (at.bitfire.dav4jvm.Response), which is not served: one <response> of a
// 207 Multi-Status answer, with the properties of its successful propstats.
package dav

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.xmlpull.v1.XmlPullParser

class Response(
    val requestedUrl: HttpUrl,
    val href: HttpUrl,
    /** The status of the response element itself (not of its propstats), or null. */
    val status: Int?,
    val properties: List<Property>
) {

    enum class HrefRelation { SELF, MEMBER, OTHER }

    /** A response without a status of its own succeeds through its propstats. */
    fun isSuccess() = status == null || status / 100 == 2

    @Suppress("UNCHECKED_CAST")
    operator fun <T : Property> get(clazz: Class<T>): T? =
        properties.firstOrNull { clazz.isInstance(it) } as T?

    override fun toString() = "Response(href=$href, status=$status, properties=$properties)"

    companion object {

        private val DAV_HREF = Property.Name("DAV:", "href")
        private val DAV_STATUS = Property.Name("DAV:", "status")
        private val DAV_PROPSTAT = Property.Name("DAV:", "propstat")
        private val DAV_PROP = Property.Name("DAV:", "prop")

        /** "HTTP/1.1 200 OK" gives 200. */
        fun parseStatus(line: String?): Int? =
            line?.trim()?.split(' ')?.getOrNull(1)?.toIntOrNull()

        /**
         * Reads the <response> at the parser's start tag and hands it to [callback] with its
         * relation to [location].
         */
        fun parse(parser: XmlPullParser, location: HttpUrl, callback: MultiResponseCallback) {
            var hrefText: String? = null
            var status: Int? = null
            val properties = mutableListOf<Property>()
            XmlUtils.processChildren(parser) { child ->
                when (child) {
                    DAV_HREF -> hrefText = XmlUtils.readText(parser)
                    DAV_STATUS -> status = parseStatus(XmlUtils.readText(parser))
                    DAV_PROPSTAT -> {
                        var propStatus: Int? = null
                        val props = mutableListOf<Property>()
                        XmlUtils.processChildren(parser) { psChild ->
                            when (psChild) {
                                DAV_STATUS -> propStatus = parseStatus(XmlUtils.readText(parser))
                                DAV_PROP -> XmlUtils.processChildren(parser) { name ->
                                    PropertyRegistry.create(name, parser)?.let { props += it }
                                }
                            }
                        }
                        // properties the server does not have (404) or refuses (403) are left out
                        if (propStatus == null || propStatus!! / 100 == 2) {
                            properties += props
                        }
                    }
                }
            }
            val text = hrefText ?: return
            // the href may be a path, a full URL, and percent-encoded
            val href = location.resolve(text) ?: text.toHttpUrlOrNull() ?: return
            val relation = when {
                trimSlash(href) == trimSlash(location) -> HrefRelation.SELF
                isMember(location, href) -> HrefRelation.MEMBER
                else -> HrefRelation.OTHER
            }
            callback.onResponse(Response(location, href, status, properties), relation)
        }

        private fun trimSlash(url: HttpUrl) = url.encodedPath.trimEnd('/')

        private fun isMember(parent: HttpUrl, child: HttpUrl): Boolean {
            if (parent.host != child.host || parent.port != child.port) return false
            val parentPath = trimSlash(parent) + "/"
            val childPath = trimSlash(child)
            return childPath.startsWith(parentPath) && !childPath.substring(parentPath.length).contains('/')
        }
    }
}

/** Gets each <response> of a Multi-Status answer. */
fun interface MultiResponseCallback {
    fun onResponse(response: Response, relation: Response.HrefRelation)
}
