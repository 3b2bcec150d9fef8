package errors

import android.util.Log

/**
 * Soft assertions of the messenger: a broken one is logged, or thrown when asserts are on.
 */
object ErrorLogger {
    @Volatile
    var assertsEnabled = false

    /** Checks that both references are the same object. */
    @JvmStatic
    fun checkSame(expected: Any?, actual: Any?) {
        if (expected !== actual) fail("expected $expected, got $actual")
    }

    /** Reports a value of a kind that the code does not expect. */
    @JvmStatic
    fun reportUnexpected() = fail("unexpected value")

    /** Reports a state that the code does not expect. */
    @JvmStatic
    fun fail() = fail("unexpected state")

    private fun fail(message: String) {
        if (assertsEnabled) throw AssertionError(message)
        Log.e("ErrorLogger", message)
    }
}
