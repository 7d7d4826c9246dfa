// Stand-in for dav4jvm (at.bitfire.dav4jvm.HttpUtils.parseDate), which is not served: parses the
// HTTP date formats (RFC 1123, RFC 850, asctime) that getlastmodified uses.
package dav

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object HttpDate {

    private val formats = arrayOf(
        "EEE, dd MMM yyyy HH:mm:ss zzz",
        "EEEE, dd-MMM-yy HH:mm:ss zzz",
        "EEE MMM d HH:mm:ss yyyy"
    )

    fun parse(dateStr: String): Date? {
        for (pattern in formats) {
            val format = SimpleDateFormat(pattern, Locale.US)
            format.timeZone = TimeZone.getTimeZone("GMT")
            try {
                return format.parse(dateStr.trim())
            } catch (ignored: ParseException) {
            }
        }
        return null
    }
}
