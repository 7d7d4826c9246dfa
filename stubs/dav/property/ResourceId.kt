// Stand-in for dav4jvm-style parsing of DAV:resource-id (RFC 5842), which is not served.
package dav.property

import dav.Property
import dav.PropertyParser
import dav.XmlUtils
import org.xmlpull.v1.XmlPullParser

data class ResourceId(val href: String?) : Property {

    companion object {
        @JvmField
        val name = Property.Name("DAV:", "resource-id")
    }

    object Parser : PropertyParser {
        override val name = ResourceId.name

        override fun parse(parser: XmlPullParser): Property? {
            var href: String? = null
            XmlUtils.processChildren(parser) {
                if (it == Property.Name("DAV:", "href")) {
                    href = XmlUtils.readText(parser)
                }
            }
            return ResourceId(href)
        }
    }
}
