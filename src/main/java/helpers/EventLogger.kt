package helpers

/**
 * Schema helpers of the generated database code.
 */
object EventLogger {
    /** Puts the last column of a table and returns the table's (empty) foreign key set. */
    @JvmStatic
    fun <K, V, T> putAndCreateSet(map: MutableMap<K, V>, key: K, value: V, capacity: Int): HashSet<T> {
        map[key] = value
        return HashSet(capacity)
    }
}
