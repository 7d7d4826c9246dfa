// Stand-in for dav4jvm (at.bitfire.dav4jvm.PropertyRegistry), which is not served: the parsers of
// the properties this app asks for (with the ownCloud ones of the ownCloud library stand-in).
package dav

import com.owncloud.android.lib.resources.files.OcProperty
import dav.property.CreationDate
import dav.property.CurrentUserPrivilegeSet
import dav.property.DisplayName
import dav.property.GetCTag
import dav.property.GetContentLength
import dav.property.GetContentType
import dav.property.GetETag
import dav.property.GetLastModified
import dav.property.LastAccessed
import dav.property.MaxICalendarSize
import dav.property.ResourceId
import dav.property.ResourceType
import org.xmlpull.v1.XmlPullParser

object PropertyRegistry {

    private val parsers: Map<Property.Name, PropertyParser> = listOf(
        CreationDate.Parser,
        CurrentUserPrivilegeSet.Parser,
        DisplayName.Parser,
        GetCTag.Parser,
        GetContentLength.Parser,
        GetContentType.Parser,
        GetETag.Parser,
        GetLastModified.Parser,
        LastAccessed.Parser,
        MaxICalendarSize.Parser,
        ResourceId.Parser,
        ResourceType.Parser
    ).plus(OcProperty.parsers).associateBy { it.name }

    /** Parses the property at the parser's start tag, or skips it when it is unknown. */
    fun create(name: Property.Name, parser: XmlPullParser): Property? {
        val factory = parsers[name]
        if (factory == null) {
            XmlUtils.skip(parser)
            return null
        }
        val depth = parser.depth
        val property = try {
            factory.parse(parser)
        } catch (e: Exception) {
            DavLogger.logger.warning("Couldn't parse $name: $e")
            null
        }
        // a parser may stop anywhere inside the element: move on to its end tag
        while (!(parser.eventType == XmlPullParser.END_TAG && parser.depth == depth)) {
            if (parser.eventType == XmlPullParser.END_DOCUMENT) break
            parser.next()
        }
        return property
    }
}
