// Stand-in for the Box Android Content SDK's ProgressListener (the SDK is not served).
package com.box.androidsdk.content.listeners

interface ProgressListener {
    fun onProgressChanged(numBytes: Long, totalBytes: Long)
}
