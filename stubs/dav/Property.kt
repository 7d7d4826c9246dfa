// Stand-in for dav4jvm (at.bitfire.dav4jvm.Property), which is not served: a WebDAV property and
// its qualified name.
package dav

interface Property {

    data class Name(val namespace: String, val name: String) {
        override fun toString() = "$namespace$name"
    }
}
