// Stand-in for dav4jvm (at.bitfire.dav4jvm.property.CurrentUserPrivilegeSet), which is not served:
// the privileges (RFC 3744) the signed-in user has on a resource.
package dav.property

import dav.Property
import dav.PropertyParser
import dav.XmlUtils
import org.xmlpull.v1.XmlPullParser

class CurrentUserPrivilegeSet : Property {

    var mayRead = false
    var mayWriteProperties = false
    var mayWriteContent = false
    var mayBind = false
    var mayUnbind = false

    override fun toString() =
        "CurrentUserPrivilegeSet(read=$mayRead, writeProperties=$mayWriteProperties, " +
            "writeContent=$mayWriteContent, bind=$mayBind, unbind=$mayUnbind)"

    companion object {
        @JvmField
        val name = Property.Name("DAV:", "current-user-privilege-set")
    }

    object Parser : PropertyParser {
        override val name = CurrentUserPrivilegeSet.name

        override fun parse(parser: XmlPullParser): Property {
            val set = CurrentUserPrivilegeSet()
            XmlUtils.processChildren(parser) { child ->
                if (child == Property.Name("DAV:", "privilege")) {
                    XmlUtils.processChildren(parser) { privilege ->
                        if (privilege.namespace == "DAV:") {
                            when (privilege.name) {
                                "read" -> set.mayRead = true
                                "write" -> {
                                    set.mayWriteProperties = true
                                    set.mayWriteContent = true
                                    set.mayBind = true
                                    set.mayUnbind = true
                                }
                                "write-properties" -> set.mayWriteProperties = true
                                "write-content" -> set.mayWriteContent = true
                                "bind" -> set.mayBind = true
                                "unbind" -> set.mayUnbind = true
                                "all" -> {
                                    set.mayRead = true
                                    set.mayWriteProperties = true
                                    set.mayWriteContent = true
                                    set.mayBind = true
                                    set.mayUnbind = true
                                }
                            }
                        }
                    }
                }
            }
            return set
        }
    }
}
