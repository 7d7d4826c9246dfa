/*
 * Supplies repositories with shared SQL helpers: IN lists, merging of WHERE fragments, and the
 * readable and writable databases of AppDatabase.SqlHelpers.instance.
 */
package app.repository

import android.database.sqlite.SQLiteDatabase
import app.db.AppDatabase

abstract class DatabaseRepository {

    companion object {

        fun buildInClause(array: Collection<*>): String = AppDatabase.SqlHelpers.toSqlList(array)

        /**
         * A null or blank side returns the other side unchanged; andWhere("a", "b") gives "(a) AND
         * (b)".
         */
        fun andWhere(left: String?, right: String): String {
            if (left == null || left.isBlank()) return right
            if (right.isBlank()) return left
            return "($left) AND ($right)"
        }

        fun readableDatabase(): SQLiteDatabase = AppDatabase.SqlHelpers.instance.readableDatabase
        fun writableDatabase(): SQLiteDatabase = AppDatabase.SqlHelpers.instance.writableDatabase

    }
}
