/*
 * Models the CalDAV max-resource-size property as a Long.
 */
package dav.property

import dav.DavLogger
import dav.Property
import dav.PropertyParser
import dav.XmlUtils
import org.xmlpull.v1.XmlPullParser
import java.util.logging.Level

data class MaxICalendarSize(val maxSize: Long) : Property {
	
    companion object {
        @JvmField
        val name = Property.Name("urn:ietf:params:xml:ns:caldav", "max-resource-size")
    }
	
    object Parser: PropertyParser {
        override val name = MaxICalendarSize.name
		
        override fun parse(parser: XmlPullParser): Property? {
            val text = XmlUtils.readText(parser) ?: return null
			// Text that isn't a whole number, like "1e6", or exceeds Long range is logged as a
			// warning and yields null; missing text returns null without logging.
			try {
				return MaxICalendarSize(text.toLong())
			} catch (e: NumberFormatException) {
				DavLogger.logger.log(Level.WARNING, "Couldn't parse $name: $text", e)
				return null
			}
        }
    }
}
