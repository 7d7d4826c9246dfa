// Stand-in for dav4jvm (at.bitfire.dav4jvm.Dav4jvm.log), which is not served.
package dav

import java.util.logging.Logger

object DavLogger {
    @JvmField
    val logger: Logger = Logger.getLogger("dav")
}
