/*
 * FileSystemException subtype that forwards its file, other file and reason unchanged.
 */
package app.files

import java.io.File

class FileAlreadyExistsException constructor(file: File?, other: File?, reason: String?) : FileSystemException(file, other, reason)
