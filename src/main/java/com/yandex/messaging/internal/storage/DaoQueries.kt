package com.yandex.messaging.internal.storage

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.query as dbQuery
import androidx.sqlite.db.SupportSQLiteProgram

/*
 * The query plumbing that the DAO implementations share, as Room's generated code does it.
 */

/** Binds each argument, a Long, Int, Double, String or null, to its place. */
fun SupportSQLiteProgram.bindAll(vararg args: Any?) {
    args.forEachIndexed { i, value ->
        when (value) {
            null -> bindNull(i + 1)
            is Long -> bindLong(i + 1, value)
            is Int -> bindLong(i + 1, value.toLong())
            is Double -> bindDouble(i + 1, value)
            else -> bindString(i + 1, value.toString())
        }
    }
}

/** Reads every row of the query. */
fun <T> RoomDatabase.queryRows(sql: String, vararg args: Any?, read: (Cursor) -> T): List<T> {
    val query = RoomSQLiteQuery.acquire(sql, args.size)
    query.bindAll(*args)
    val cursor = dbQuery(this, query, false, null)
    try {
        val result = ArrayList<T>(cursor.count)
        while (cursor.moveToNext()) {
            result.add(read(cursor))
        }
        return result
    } finally {
        cursor.close()
        query.release()
    }
}

/** Runs an UPDATE or DELETE and returns the count of rows it touched. */
fun RoomDatabase.updateRows(sql: String, vararg args: Any?): Int {
    val statement = compileStatement(sql)
    try {
        statement.bindAll(*args)
        return statement.executeUpdateDelete()
    } finally {
        statement.close()
    }
}

fun Cursor.getStringOrNull(index: Int): String? = if (isNull(index)) null else getString(index)
