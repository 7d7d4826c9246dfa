/*
 * Base for properties whose value is a list of hrefs, kept in document order in a LinkedList that
 * subclass parsers fill by calling readHrefs.
 */
package dav.property

import dav.DavNames
import dav.Property
import dav.PropertyParser
import dav.XmlUtils
import org.xmlpull.v1.XmlPullParser
import java.util.LinkedList

abstract class HrefList : Property {

    val hrefs = LinkedList<String>()

	override fun toString() = "href=[${hrefs.joinToString(", ")}]"

    abstract class HrefListParser : PropertyParser {
        /**
         * Must be entered with the parser on the property's start tag: it loops until the end tag
         * at that same depth, or end of document, and skips hrefs nested more than one level down.
         */
        protected fun readHrefs(parser: XmlPullParser, prop: HrefList) {
            val href = DavNames.HREF
            val hrefs = prop.hrefs
            // collect the text of every direct <href> child of the current element
            val depth = parser.depth
            var eventType = parser.eventType
            while (!((eventType == XmlPullParser.END_TAG || eventType == XmlPullParser.END_DOCUMENT) && parser.depth == depth)) {
                if (eventType == XmlPullParser.START_TAG && parser.depth == depth + 1 && XmlUtils.propertyName(parser) == href)
                    // nextText leaves the parser on the href end tag, so the following next()
                    // moves on to the next sibling.
                    hrefs += parser.nextText()
                eventType = parser.next()
            }
        }
    }
}
