package app.backup

/**
 * One backup in the list: its file id (a MediaStore row id for LOCAL, a Drive file id for
 * GOOGLE_DRIVE), creation date in epoch milliseconds and size in bytes.
 */
data class BackupFile(
    val id: String,
    val date: Long,
    val size: Long,
    val source: Source
) {
    enum class Source {
        LOCAL,
        GOOGLE_DRIVE
    }
}
