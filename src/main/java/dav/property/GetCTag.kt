/*
 * Holds the getctag property from the calendarserver.org namespace; the Parser object reads the
 * element text with XmlUtils.readText and keeps it unchanged, null included.
 */
package dav.property

import dav.Property
import dav.PropertyParser
import dav.XmlUtils
import org.xmlpull.v1.XmlPullParser

data class GetCTag(val cTag: String?) : Property {
	
    companion object {
        @JvmField
        val name = Property.Name("http://calendarserver.org/ns/", "getctag")
    }
	
    object Parser: PropertyParser {
        override val name = GetCTag.name
		
        override fun parse(parser: XmlPullParser): Property? {
            return GetCTag(XmlUtils.readText(parser))
        }
    }
}
