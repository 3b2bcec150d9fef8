package support

/**
 * String helpers of the generated code.
 */
object ViewCacheFactory {
    @JvmStatic
    fun concat(first: String, second: Any?, third: String, fourth: Any?): String = first + second + third + fourth
}
