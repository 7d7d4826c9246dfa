package app.storage

/** Storage access was refused; [errorMessage], when there is one, is what the user is shown. */
class StoragePermissionDeniedException(val errorMessage: String?) : Exception(errorMessage)
