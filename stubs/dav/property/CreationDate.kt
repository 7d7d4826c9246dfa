// Stand-in for dav4jvm (at.bitfire.dav4jvm.property.CreationDate), which is not served.
package dav.property

import dav.Property
import dav.PropertyParser
import dav.XmlUtils
import org.xmlpull.v1.XmlPullParser

data class CreationDate(val creationDate: String) : Property {

    companion object {
        @JvmField
        val name = Property.Name("DAV:", "creationdate")
    }

    object Parser : PropertyParser {
        override val name = CreationDate.name

        override fun parse(parser: XmlPullParser): Property? =
            XmlUtils.readText(parser)?.let { CreationDate(it) }
    }
}
