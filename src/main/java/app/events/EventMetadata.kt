package app.events

/**
 * Holds a session id, a timestamp and extra string key-value pairs describing one event.
 */
data class EventMetadata(
    val sessionId: String,
    val timestamp: Long,
    val additionalCustomKeys: Map<String, String>
)
