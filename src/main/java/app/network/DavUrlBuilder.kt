/*
 * Joins baseUri with /remote.php/dav to make the DAV root, then appends /files/ and the encoded
 * userName to make the files URI.
 */
package app.network

import android.net.Uri
import androidx.core.net.toUri

class DavUrlBuilder {

    var userName: String? = null
    var baseUri: Uri? = null

    fun buildDavUri(): Uri {
        return "$baseUri/remote.php/dav".toUri()
    }

    fun buildFilesUri(): Uri {
        return "${buildDavUri()}/files/${userName?.let { Uri.encode(it, "@+") }?.replace("'", "%27")}".toUri()
    }

}
