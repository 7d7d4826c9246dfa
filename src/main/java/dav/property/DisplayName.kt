/*
 * Wraps the text of the WebDAV DAV:displayname element; the nested Parser reads the element text
 * through XmlUtils.readText and stores it as given, null included.
 */
package dav.property

import dav.Property
import dav.PropertyParser
import dav.XmlUtils
import org.xmlpull.v1.XmlPullParser

data class DisplayName(val displayName: String?) : Property {
	
    companion object {
        @JvmField
        val name = Property.Name("DAV:", "displayname")
    }
	
    object Parser: PropertyParser {
        override val name = DisplayName.name
		
        override fun parse(parser: XmlPullParser): Property? {
            return DisplayName(XmlUtils.readText(parser))
        }
    }
}
