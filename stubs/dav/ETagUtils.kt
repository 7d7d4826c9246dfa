// Stand-in for dav4jvm (at.bitfire.dav4jvm.QuotedStringUtils), which is not served: an ETag is a
// quoted string whose backslash escapes are taken out.
package dav

object ETagUtils {

    fun normalize(quoted: String): String {
        if (quoted.length < 2 || !quoted.startsWith("\"") || !quoted.endsWith("\"")) {
            return quoted
        }
        val sb = StringBuilder()
        var escaped = false
        for (c in quoted.substring(1, quoted.length - 1)) {
            if (!escaped && c == '\\') {
                escaped = true
            } else {
                sb.append(c)
                escaped = false
            }
        }
        return sb.toString()
    }
}
