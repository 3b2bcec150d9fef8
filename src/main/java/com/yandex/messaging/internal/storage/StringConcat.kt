package com.yandex.messaging.internal.storage

import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Helpers of the generated database code and of generated toString().
 */
object StringConcat {
    /** Runs the statements in order on one database. */
    @JvmStatic
    fun execAll(database: SupportSQLiteDatabase, vararg statements: String) {
        for (sql in statements) {
            database.execSQL(sql)
        }
    }

    /** Appends the parts and returns the text built. */
    @JvmStatic
    fun finish(builder: StringBuilder, vararg parts: Any?): String = builder.appendAll(parts).toString()

    @JvmStatic
    fun appendAndBuild(builder: StringBuilder, vararg parts: Any?): String = finish(builder, *parts)
}

internal fun StringBuilder.appendAll(parts: Array<out Any?>): StringBuilder = apply { parts.forEach { append(it) } }
