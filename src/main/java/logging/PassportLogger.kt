package logging

import com.dorvivex.darkside.service.LogLevel

/** The sign-in SDK's debug log, on the leveled log of [Logger]. */
object PassportLogger {
    @JvmStatic
    fun isEnabled(): Boolean = Logger.isEnabled()

    @JvmStatic
    fun log(message: String, throwable: Throwable?) = Logger.log(LogLevel.DEBUG, "Passport", message, throwable)
}
