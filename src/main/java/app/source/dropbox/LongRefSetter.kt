package app.source.dropbox

import dav.DavProperty
import dav.DavResponse
import dav.ResponseCallback
import dav.props.ContentLengthProperty
import kotlin.jvm.internal.Ref

        /**
         * Copies the content length into the shared ref. When there are several lengths the last
         * one wins, and with none the ref is left unchanged.
         */
        class LongRefSetter(val ref: Ref.LongRef) : ResponseCallback {
            override fun onResponse(response: DavResponse, relation: DavResponse.Relation) {
                for (e in response.properties.value as List<DavProperty>) {
                    if (e is ContentLengthProperty) {
                        ref.element = e.contentLength
                    }
                }
            }
        }
