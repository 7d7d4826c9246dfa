package app.source

/**
 * Anything that belongs to a source: a song, an artwork, an account, a folder. The source is
 * found by [sourceId] among the registered sources.
 */
interface Identity {
    val sourceId: String

    /**
     * The registered source with this [sourceId], or null when none matches.
     */
    fun getSource(): MusicSource? = DownloadChecker.findSource(this)

    /**
     * Like [getSource], but throws IllegalArgumentException when no source matches.
     */
    fun resolveSource(): MusicSource = DownloadChecker.requireSource(this)
}
