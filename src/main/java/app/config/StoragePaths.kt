package app.config

/**
 * App folders, set by MainApplication.onCreate before anything reads them.
 */
object StoragePaths {

    /** Downloaded album art: flat for "drive", one sub folder per other source. */
    lateinit var artworkDir: String

    /** Custom thumbnails the user picked, e.g. playlist covers under playlist/. */
    lateinit var customThumbnailsDir: String

    // Other names callers read for the same two folders.
    val albumArtPath: String get() = artworkDir
    val artworksDir: String get() = artworkDir
    val appGlideHeaderCacheDirPath: String get() = artworkDir
    val imagesPath: String get() = customThumbnailsDir
    val thumbnailsDir: String get() = customThumbnailsDir
}
