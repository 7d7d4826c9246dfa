/*
 * Models DAV:getcontenttype as an OkHttp MediaType.
 */
package dav.property

import dav.Property
import dav.PropertyParser
import dav.XmlUtils
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import org.xmlpull.v1.XmlPullParser

data class GetContentType(val contentType: MediaType?) : Property {
	
    companion object {
        @JvmField
        val name = Property.Name("DAV:", "getcontenttype")
    }
	
    object Parser: PropertyParser {
        override val name = GetContentType.name
		
        /**
         * toMediaTypeOrNull yields null for malformed text instead of throwing, so parse always
         * returns a GetContentType, whose contentType is null when the element is empty or
         * unparseable.
         */
        override fun parse(parser: XmlPullParser) = GetContentType(XmlUtils.readText(parser)?.toMediaTypeOrNull())
    }
    override fun toString() = "GetContentType(type=$contentType)"
}
