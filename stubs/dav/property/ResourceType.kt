// Stand-in for dav4jvm (at.bitfire.dav4jvm.property.ResourceType), which is not served.
package dav.property

import dav.Property
import dav.PropertyParser
import dav.XmlUtils
import org.xmlpull.v1.XmlPullParser

class ResourceType : Property {

    val types = mutableSetOf<Property.Name>()

    override fun toString() = "ResourceType(types=$types)"

    companion object {
        @JvmField
        val name = Property.Name("DAV:", "resourcetype")

        @JvmField
        val COLLECTION = Property.Name("DAV:", "collection")
    }

    object Parser : PropertyParser {
        override val name = ResourceType.name

        override fun parse(parser: XmlPullParser): Property {
            val type = ResourceType()
            XmlUtils.processChildren(parser) { type.types += it }
            return type
        }
    }
}
