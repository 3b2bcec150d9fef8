package transactions

import java.io.Closeable

/**
 * One write transaction of the messenger database. commit() makes its writes stick; close()
 * without commit() rolls them back.
 */
interface Transaction : Closeable {
    fun commit()

    /** Keeps a value that this transaction's listeners read once it commits. */
    fun putPayload(key: Int, value: Any)
}
