package app.library

/** A song to act on is not found; [errorMessage] is what the user is shown. */
class SongNotFoundException(val errorMessage: String) : Exception(errorMessage)
