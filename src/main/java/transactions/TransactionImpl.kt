package transactions

import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * A SQLite transaction opened on creation. Nested transactions link to the enclosing one through
 * previous; only the outermost one ends the enclosing SQLite transaction last.
 */
class TransactionImpl(
    private val db: SupportSQLiteDatabase,
    private val listener: Listener,
    val previous: TransactionImpl?,
) : Transaction {

    interface Listener {
        fun onCommit(transaction: TransactionImpl, outermost: Boolean, success: Boolean)

        fun onClose(transaction: TransactionImpl)
    }

    /** What this transaction changed, by payload key. */
    val revision = HashMap<Int, Any>()

    private var committed = false
    private var closed = false

    init {
        db.beginTransaction()
    }

    override fun putPayload(key: Int, value: Any) {
        revision[key] = value
    }

    override fun commit() {
        if (closed) return
        db.setTransactionSuccessful()
        committed = true
        close()
    }

    override fun close() {
        if (closed) return
        closed = true
        db.endTransaction()
        listener.onCommit(this, previous == null, committed)
        listener.onClose(this)
    }
}
