/*
 * Models DAV:getcontentlength as a Long; its Parser reads the element text and converts it, giving
 * null when the text is absent or not a number.
 */
package dav.property

import dav.DavLogger
import dav.Property
import dav.PropertyParser
import dav.XmlUtils
import org.xmlpull.v1.XmlPullParser
import java.util.logging.Level

data class GetContentLength(val contentLength: Long) : Property {
	
	companion object {
        @JvmField
        val name = Property.Name("DAV:", "getcontentlength")
	}
	
	object Parser: PropertyParser {
        override val name = GetContentLength.name
		
        override fun parse(parser: XmlPullParser): Property? {
            val text = XmlUtils.readText(parser) ?: return null
			// Text such as "12kB", or a number past Long.MAX_VALUE, throws NumberFormatException,
			// which is logged with the text before falling through to null.
			try {
				return GetContentLength(text.toLong())
			} catch (e: NumberFormatException) {
				DavLogger.logger.log(Level.WARNING, "Couldn't parse $name: $text", e)
			}
			return null
        }
    }
}
