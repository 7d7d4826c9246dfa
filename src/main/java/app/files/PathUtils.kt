/*
 * Splits a File's path into a root and its segments, and renders a zzjc's bytes as an escaped,
 * printable string.
 */
package app.files

import com.google.android.gms.internal.drive.zzjc
import java.io.File

/**
 * Splits [File] into [FilePathComponents]: its root and its path segments.
 */
public fun File.toComponents(): FilePathComponents {
    val rootName = path
    val separatorChar = File.separatorChar
    
    // Worked cases with '/' as the separator: "/usr/lib" gives root "/", "//host/share/x" gives
    // root "//host/share/", "//host" gives root "/", "C:/x" gives "C:/", "C:" gives "C:", and
    // "a/b" gives root "".
    var rootLength = rootName.indexOf(separatorChar, startIndex = 0)
    if
		(rootLength == 0)
	{
        if
        	(
        	rootName.length
        	             >
        	             1
        	&&
        	             rootName[1] 
        	             == 
        	             separatorChar)
			{
            // UNC root "\\host\share\"
            rootLength = rootName.indexOf(separatorChar, startIndex = 2)
            if
            	(
            	rootLength 
            	          >=
            	          0)
			{
				rootLength = rootName.indexOf(separatorChar, startIndex = rootLength + 1)
				if
					(
					rootLength
               				>= 
               				0)
					rootLength++
				else rootLength = rootName.length
			}
			else rootLength = 1
			}
		else
			{
			    // root-relative path "\xxx": the root is the leading separator
				rootLength++
			}

    } else if
    	(
    	rootLength 
    	          >
    	          0 
    	&&
    	          rootName[rootLength - 1] == ':')
		{
        // Windows root contains trailing separator C:\, C:
        rootLength++
    } else if
    	(
    	rootLength == -1 
    	&&
    	rootName.length 
    	               > 0 
    	&&
    				rootName[rootName.lastIndex] == ':') {
        // relative path with a volume C:
        rootLength = rootName.length
    } else rootLength = 0

	
    val subPath = rootName.substring(rootLength)
    // An empty remainder yields an empty list rather than one empty File. Doubled or trailing
    // separators still produce empty segments, so "a//b" gives "a", "", "b".
    return FilePathComponents(File(rootName.substring(0, rootLength)), if (subPath.isEmpty()) emptyList() else subPath
		.split(separatorChar).map {
            File(it)
		} )


}

/**
 * Bytes are signed, so only 32 to 126 print as themselves, and values of 128 and above fall
 * through to octal.
 */
fun zzjc.escapeBytes(): String {
    val builder = StringBuilder(this.size())
    for (i in 0 until this.size()) {
        when (val b = this.r(i.toInt())) {
            '\r'.code.toByte() -> builder.append("\\r")
            '\n'.code.toByte() -> builder.append("\\n")
            '\\'.code.toByte() -> builder.append("\\\\")
            '\''.code.toByte() -> builder.append("\\'")
            '"'.code.toByte() -> builder.append("\\\"")
            '\b'.code.toByte() -> builder.append("\\b")
            '\u000C'.code.toByte() -> builder.append("\\f")
            '\t'.code.toByte() -> builder.append("\\t")
            7.toByte() -> builder.append("\\a")
            11.toByte() -> builder.append("\\v")
            else -> if (b > 31 && b < 127) {
                builder.append(b.toInt().toChar())
            } else {
                // octal escape of the byte
                builder.append('\\')
                // The masks undo sign extension, so byte 0x80 (-128) gives digits 2, 0, 0, that is
                // "\200", and byte 1 gives "\001".
                builder.append(((b.toInt().ushr(6) and 3) + 48).toChar())
                builder.append(((b.toInt().ushr(3) and 7) + 48).toChar())
                builder.append(((b.toInt() and 7) + 48).toChar())
            }
        }
    }
    return builder.toString()
}
