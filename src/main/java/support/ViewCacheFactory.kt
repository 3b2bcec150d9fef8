package support

/**
 * String and hash helpers of the generated code.
 */
object ViewCacheFactory {
    @JvmStatic
    fun concat(first: String, second: Any?, third: String, fourth: Any?): String = first + second + third + fourth

    /** One step of a data class's hash: the running hash plus the value's hash, times the multiplier. */
    @JvmStatic
    fun addHash(value: Any?, hash: Int, multiplier: Int): Int = (hash + (value?.hashCode() ?: 0)) * multiplier

    @JvmStatic
    fun combineHash(value: Any?, hash: Int, multiplier: Int): Int = addHash(value, hash, multiplier)

    @JvmStatic
    fun hashString(value: Any?, hash: Int, multiplier: Int): Int = addHash(value, hash, multiplier)
}
