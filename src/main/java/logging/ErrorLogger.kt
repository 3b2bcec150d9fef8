package logging

import android.util.Log

/**
 * Soft assertions of the messenger: a broken one is logged, or thrown when asserts are on.
 */
object ErrorLogger {
    @Volatile
    var assertsEnabled = false

    /** Marks a state that the caller found inconsistent. */
    @JvmStatic
    fun verify() {
        Log.w("ErrorLogger", "verification point reached")
    }

    @JvmStatic
    fun assertNotEquals(unexpected: Long, actual: Long) {
        if (unexpected == actual) fail("unexpected value $actual")
    }

    /** Checks that actual is the very object expected. */
    @JvmStatic
    fun assertSame(message: String?, expected: Any?, actual: Any?) {
        if (expected !== actual) fail(message ?: "expected $expected, got $actual")
    }

    /** Checks that [value] is set. */
    @JvmStatic
    fun assertNotNull(message: String?, value: Any?) {
        if (value == null) fail(message ?: "unexpected null")
    }

    @JvmStatic
    fun assertTrue(message: String?, value: Boolean) {
        if (!value) fail(message ?: "unexpected false")
    }

    @JvmStatic
    fun assertFalse(message: String?, value: Boolean) = assertTrue(message, !value)

    @JvmStatic
    fun assertTrue(value: Boolean) = assertTrue(null, value)

    /** Checks that the caller runs on the main thread. */
    @JvmStatic
    fun checkThread() = checkLooper(android.os.Looper.myLooper(), android.os.Looper.getMainLooper())

    /** Checks that the caller, which waits for the disk or the network, runs off the main thread. */
    @JvmStatic
    fun assertNotMainThread() = assertTrue(null, android.os.Looper.myLooper() != android.os.Looper.getMainLooper())

    /** Checks that the caller, which changes views, runs on the main thread. */
    @JvmStatic
    fun checkState() = checkThread()

    @JvmStatic
    fun checkEquals(expected: Any?, actual: Any?) {
        if (expected != actual) fail("expected $expected, got $actual")
    }

    @JvmStatic
    fun checkEquals(message: String?, expected: Any?, actual: Any?) {
        if (expected != actual) fail(message ?: "expected $expected, got $actual")
    }

    @JvmStatic
    fun assertEquals(message: String?, expected: Any?, actual: Any?) = checkEquals(message, expected, actual)

    @JvmStatic
    fun assertIntEquals(expected: Int, actual: Int) = checkEquals(null, expected, actual)

    @JvmStatic
    fun checkTrue(message: String?, value: Boolean) = assertTrue(message, value)

    /** Checks that the caller runs on the looper it belongs to. */
    @JvmStatic
    fun checkSameLooper(message: String?, expected: android.os.Looper?, actual: android.os.Looper?) = assertSame(message, expected, actual)

    @JvmStatic
    fun checkLooper(actual: android.os.Looper?, expected: android.os.Looper?) = assertSame(null, expected, actual)

    @JvmStatic
    fun assertOnLooper(expected: android.os.Looper?, actual: android.os.Looper?) = assertSame(null, expected, actual)

    /** Marks a state that must not be reached. */
    @JvmStatic
    fun fail() {
        fail("unexpected state")
    }

    @JvmStatic
    fun logError() {
        // A trace point that names nothing: debug level only.
        Log.d("ErrorLogger", "trace")
    }

    @JvmStatic
    fun reportError() {
        fail("error reported")
    }

    /** A failure that the caller has handled: logged, never thrown. */
    @JvmStatic
    fun log(message: String) {
        Log.e("ErrorLogger", message)
    }

    private fun fail(message: String) {
        if (assertsEnabled) throw AssertionError(message)
        Log.e("ErrorLogger", message)
    }
}
