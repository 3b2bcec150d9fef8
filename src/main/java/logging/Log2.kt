package logging

import com.dorvivex.darkside.service.LogLevel

/** The sign-in SDK's other name for the leveled log of [Logger]. */
object Log2 {
    @JvmStatic
    fun isEnabled(): Boolean = Logger.isEnabled()

    @JvmStatic
    fun log(level: LogLevel, tag: String?, message: String, throwable: Throwable? = null) =
        Logger.log(level, tag, message, throwable)
}
