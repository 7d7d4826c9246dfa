/*
 * Copies a WebDAV response's content length into a shared LongRef for the caller to read
 * afterwards.
 */
package app.source.dropbox

import dav.MultiResponseCallback
import dav.Response
import dav.property.GetContentLength
import kotlin.jvm.internal.Ref

        class LongRefSetter(val ref: Ref.LongRef) : MultiResponseCallback {
            override fun onResponse(response: Response, relation: Response.HrefRelation) {
                for (e in response.properties) {
                    if (e is GetContentLength) {
                        // With several such properties the last one wins; with none, ref keeps its
                        // earlier value.
                        ref.element = e.contentLength
                    }
                }
            }
        }
