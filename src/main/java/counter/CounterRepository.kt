package counter

/** Makes the badge's unread counter from the count the backend gives. */
class CounterRepository {
    /** A missing count is 0, and only a positive count is shown. */
    fun getCounter(count: Int?): Counter = Counter(count ?: 0)
}

data class Counter(val count: Int) {
    val isVisible: Boolean get() = count > 0
}
