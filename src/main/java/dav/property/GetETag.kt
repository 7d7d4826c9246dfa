/*
 * Models DAV:getetag, reducing the raw value once at construction.
 */
package dav.property

import dav.ETagUtils
import dav.Property
import dav.PropertyParser
import dav.XmlUtils
import org.xmlpull.v1.XmlPullParser

class GetETag(value: String?) : Property {
    val etag = value?.let {
		var etag = value
		// A weak tag like W/"abc" loses its W/ prefix, so weak and strong forms pass the same text
		// to ETagUtils.normalize; a bare "W/" (length 2) stays unchanged.
		if (etag.startsWith("W/") && etag.length >= 3)
			etag = etag.substring(2)  // remove weak indicator
		ETagUtils.normalize(etag)
	}
	
	override fun toString() = etag ?: "(null)"
	
    companion object {
        @JvmField
        val name = Property.Name("DAV:", "getetag")
    }
	
    object Parser: PropertyParser {
        override val name = GetETag.name
		
        override fun parse(parser: XmlPullParser) =
			GetETag(XmlUtils.readText(parser))
    }
}
