// Stand-in for dav4jvm's shared element names (at.bitfire.dav4jvm.DavResource.HREF), which is not
// served: the names that more than one property parser reads.
package dav

object DavNames {
    @JvmField
    val HREF = Property.Name("DAV:", "href")
}
