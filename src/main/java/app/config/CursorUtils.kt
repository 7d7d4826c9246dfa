/*
 * Reads columns from a Cursor by name. A missing column or an SQL NULL becomes null, or a default:
 * 0 for numbers, or the caller's string.
 */
package app.config

import android.annotation.SuppressLint
import android.database.Cursor

object CursorUtils {

    /**
     * Range lint is suppressed because getColumnIndex can return -1, and the code checks for that
     * before any read.
     */
    @SuppressLint("Range")
    fun Cursor.getIntOrNull(columnName: String): Int? {
        val columnIndex = getColumnIndex(columnName)

        // Both checks are needed: a missing column gives -1, and isNull catches a present column
        // that holds NULL.
        return if (columnIndex != -1 && !isNull(columnIndex)) {
            getInt(columnIndex)
        } else {
            null
        }
    }

    @SuppressLint("Range")
    fun Cursor.getIntOrDefault(columnName: String): Int {
        // Missing and NULL both map to 0, so callers can't tell them apart from a stored 0.
        return getIntOrNull(columnName) ?: 0
    }

    @SuppressLint("Range")
    fun Cursor.getLongOrNull(columnName: String): Long? {
        val columnIndex = getColumnIndex(columnName)

        return if (columnIndex != -1 && !isNull(columnIndex)) {
            getLong(columnIndex)
        } else {
            null
        }
    }

    @SuppressLint("Range")
    fun Cursor.getLongOrDefault(columnName: String): Long {
        return getLongOrNull(columnName) ?: 0
    }

    @SuppressLint("Range")
    fun Cursor.getStringOrNull(columnName: String): String? {
        val columnIndex = getColumnIndex(columnName)

        return if (columnIndex != -1 && !isNull(columnIndex)) {
            getString(columnIndex)
        } else {
            null
        }
    }

    fun Cursor.getStringOrEmpty(columnName: String): String {
        // Delegates with "" as the default, so both missing and NULL columns read as an empty
        // string.
        return getStringOrDefault(columnName, "")
    }

    @SuppressLint("Range")
    fun Cursor.getStringOrDefault(columnName: String, defaultValue: String): String {
        return getStringOrNull(columnName) ?: defaultValue
    }
}
