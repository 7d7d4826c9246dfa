// Stand-in for dav4jvm (at.bitfire.dav4jvm.PropertyFactory), which is not served: reads one
// property element of a PROPFIND answer.
package dav

import org.xmlpull.v1.XmlPullParser

interface PropertyParser {
    val name: Property.Name

    /** Called with the parser on the property's start tag; null when the value is unusable. */
    fun parse(parser: XmlPullParser): Property?
}
