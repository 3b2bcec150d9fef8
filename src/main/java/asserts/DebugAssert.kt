package asserts

/** Checks of the messenger's own invariants: a broken one fails at once, with its message. */
object DebugAssert {
    fun assertEquals(message: String?, expected: Any?, actual: Any?) = check(expected == actual) { message ?: "expected $expected, got $actual" }

    fun assertIntEquals(expected: Int, actual: Int) = check(expected == actual) { "expected $expected, got $actual" }

    fun assertTrue(message: String?, condition: Boolean) = check(condition) { message ?: "assertion failed" }

    fun assertNotNull(message: String?, value: Any?) = checkNotNull(value) { message ?: "value is null" }
}
