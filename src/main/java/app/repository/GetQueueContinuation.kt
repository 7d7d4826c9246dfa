package app.repository

internal class GetQueueContinuation(
        private val owner: QueueRepository
) {
    var result: Any? = null
    var label: Int = 0

    fun execute(result: Any?): Any? {
        // Keeps the resumed value for loadQueue to read on re-entry.
        this.result = result
        // Sign bit marks the call as resumed before re-entering the suspended function
        label = label or Int.MIN_VALUE
        return owner.loadQueue(null, this)
    }
}
