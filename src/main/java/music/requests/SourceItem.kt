/*
 * Bundles a music source with its display title, optional description, and its connection and
 * activity flags.
 */
package music.requests

import app.source.MusicSource

data class SourceItem(
        val source: MusicSource,
        val title: String,
        val description: String?,
        val isConnected: Boolean,
        val isActive: Boolean
)
