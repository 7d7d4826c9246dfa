/*
 * Models DAV:group-membership; its parser creates an empty GroupMembership and fills it through
 * the shared HrefList.readHrefs loop.
 */
package dav.property

import dav.Property
import org.xmlpull.v1.XmlPullParser

class GroupMembership: HrefList() {
	companion object {
		@JvmField
		val name = Property.Name("DAV:", "group-membership")
	}

	object GroupMembershipParser: HrefListParser() {
		override val name = GroupMembership.name

		override fun parse(parser: XmlPullParser): Property? {
			val prop = GroupMembership()
			readHrefs(parser, prop)
			return prop
		}
	}
}
