// Stand-in for a dav4jvm-style property (DAV:lastaccessed), which is not served: the time the
// resource was last read, as the server writes it.
package dav.property

import dav.Property
import dav.PropertyParser
import dav.XmlUtils
import org.xmlpull.v1.XmlPullParser

data class LastAccessed(val lastAccessed: String?) : Property {

    companion object {
        @JvmField
        val name = Property.Name("DAV:", "lastaccessed")
    }

    object Parser : PropertyParser {
        override val name = LastAccessed.name

        override fun parse(parser: XmlPullParser): Property? = LastAccessed(XmlUtils.readText(parser))
    }
}
