// Stand-in for the ownCloud WebDAV properties (http://owncloud.org/ns) that the Nextcloud/ownCloud
// Android library asks for, which is not served.
package com.owncloud.android.lib.resources.files

import dav.Property
import dav.PropertyParser
import dav.XmlUtils
import org.xmlpull.v1.XmlPullParser

/** One text property of the ownCloud namespace. */
data class OcProperty(val name: Property.Name, val value: String?) : Property {

    class Parser(override val name: Property.Name) : PropertyParser {
        override fun parse(parser: XmlPullParser): Property = OcProperty(name, XmlUtils.readText(parser))
    }

    companion object {
        const val NAMESPACE = "http://owncloud.org/ns"

        @JvmField
        val PERMISSIONS = Property.Name(NAMESPACE, "permissions")

        @JvmField
        val ID = Property.Name(NAMESPACE, "id")

        @JvmField
        val SIZE = Property.Name(NAMESPACE, "size")

        @JvmField
        val OWNER_ID = Property.Name(NAMESPACE, "owner-id")

        @JvmField
        val OWNER_DISPLAY_NAME = Property.Name(NAMESPACE, "owner-display-name")

        @JvmField
        val ALL = listOf(PERMISSIONS, ID, SIZE, OWNER_ID, OWNER_DISPLAY_NAME)

        val parsers: List<PropertyParser> = ALL.map { Parser(it) }
    }
}
