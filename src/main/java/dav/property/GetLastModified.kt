/*
 * Models DAV:getlastmodified as a Long taken from the time of the parsed HTTP date; equality and
 * hashing are written by hand and depend on that value alone.
 */
package dav.property

import dav.DavLogger
import dav.HttpDate
import dav.Property
import dav.PropertyParser
import dav.XmlUtils
import org.xmlpull.v1.XmlPullParser

class GetLastModified: Property {
	
	/**
	 * Starts at 0 and is set by Parser through apply right after construction, so a parsed
	 * instance never keeps the default unless the date itself maps to 0.
	 */
	var lastModified = 0L
	
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is GetLastModified) return false
		return lastModified == other.lastModified
	}
	
	override fun hashCode() = lastModified.hashCode()
	
	override fun toString() = "GetLastModified(lastModified=$lastModified)"
	
	companion object {
        @JvmField
        val name = Property.Name("DAV:", "getlastmodified")
	}
	
	object Parser: PropertyParser {
        override val name = GetLastModified.name
		
        override fun parse(parser: XmlPullParser): Property? {
            val dateStr = XmlUtils.readText(parser) ?: return null
			val date = HttpDate.parse(dateStr)?.time
			// An unparseable date is logged as a warning and ends in null, just like missing text,
			// which returns null without logging.
			if(date == null) {
				DavLogger.logger.warning("Couldn't parse Last-Modified date")
			}
			else return GetLastModified().apply {
				lastModified = date
			}
			return null
        }
    }
}
