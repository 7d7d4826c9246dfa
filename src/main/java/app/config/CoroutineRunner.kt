package app.config

object CoroutineRunner {

    /**
     * Last notification id handed out; callers take the next one with ++notificationCounter.
     */
    var notificationCounter = 10
}
