// Stand-in for dav4jvm (at.bitfire.dav4jvm.XmlUtils), which is not served.
package dav

import android.util.Xml
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlSerializer

object XmlUtils {

    /** A namespace-aware pull parser. */
    fun newPullParser(): XmlPullParser = Xml.newPullParser().apply {
        // Xml.newPullParser already processes namespaces on Android; a second set is refused
        runCatching { setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true) }
    }

    fun newSerializer(): XmlSerializer = Xml.newSerializer()

    /** The text of the element at the parser's start tag, leaving the parser on its end tag. */
    fun readText(parser: XmlPullParser): String? {
        var text: String? = null
        val depth = parser.depth
        var eventType = parser.eventType
        while (!(eventType == XmlPullParser.END_TAG && parser.depth == depth)) {
            if (eventType == XmlPullParser.TEXT && parser.depth == depth) {
                text = (text ?: "") + parser.text
            }
            eventType = parser.next()
        }
        return text?.trim()
    }

    /** The qualified name of the element at the parser's start tag. */
    fun propertyName(parser: XmlPullParser): Property.Name = Property.Name(parser.namespace ?: "", parser.name)

    /** Skips the element at the parser's start tag, leaving the parser on its end tag. */
    fun skip(parser: XmlPullParser) {
        val depth = parser.depth
        var eventType = parser.eventType
        while (!(eventType == XmlPullParser.END_TAG && parser.depth == depth)) {
            eventType = parser.next()
        }
    }

    /** Calls [handler] for each direct child element of the element at the parser's start tag. */
    fun processChildren(parser: XmlPullParser, handler: (Property.Name) -> Unit) {
        val depth = parser.depth
        var eventType = parser.next()
        while (!(eventType == XmlPullParser.END_TAG && parser.depth == depth)) {
            if (eventType == XmlPullParser.END_DOCUMENT) return
            if (eventType == XmlPullParser.START_TAG && parser.depth == depth + 1) {
                handler(Property.Name(parser.namespace ?: "", parser.name))
                // the handler may leave the parser anywhere inside the child
                while (!(parser.eventType == XmlPullParser.END_TAG && parser.depth == depth + 1)) {
                    if (parser.next() == XmlPullParser.END_DOCUMENT) return
                }
            }
            eventType = parser.next()
        }
    }
}
