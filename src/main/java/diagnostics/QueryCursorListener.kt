package diagnostics

import android.database.Cursor

/** Sees every cursor the messenger database returns. */
fun interface QueryCursorListener {
    fun onCursor(cursor: Cursor)
}
