package unnamed

import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Helpers of the generated database code.
 */
object StringConcat {
    /** Runs the statements in order on one database. */
    @JvmStatic
    fun execAll(database: SupportSQLiteDatabase, vararg statements: String) {
        for (sql in statements) {
            database.execSQL(sql)
        }
    }
}
