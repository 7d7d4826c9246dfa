/*
 * FileSystemException subtype whose protected constructor passes null file, other and reason.
 */
package app.files

class NoSuchFileException protected constructor()
    : FileSystemException(null, null, null)
