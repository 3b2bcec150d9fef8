package logging

import android.util.Log
import com.dorvivex.darkside.service.LogLevel

/** The sign-in SDK's log: writes to logcat under the tag "Passport". */
object Log2 {
    @JvmStatic
    fun isEnabled(): Boolean = Log.isLoggable(TAG, Log.DEBUG)

    @JvmStatic
    fun log(level: LogLevel, tag: String?, message: String, throwable: Throwable? = null) {
        Log.println(priority(level), tag ?: TAG, if (throwable == null) message else "$message\n${Log.getStackTraceString(throwable)}")
    }

    private fun priority(level: LogLevel) = when (level) {
        LogLevel.VERBOSE -> Log.VERBOSE
        LogLevel.DEBUG -> Log.DEBUG
        LogLevel.INFO -> Log.INFO
        LogLevel.WARNING -> Log.WARN
        LogLevel.ERROR -> Log.ERROR
        LogLevel.ASSERT -> Log.ASSERT
    }

    private const val TAG = "Passport"
}
