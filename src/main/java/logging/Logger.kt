package logging

import android.util.Log
import com.dorvivex.darkside.service.LogLevel

/**
 * The bank SDK's log: writes to logcat under the tag "BankSdk", with the optional data or tag
 * after the message.
 */
object Logger {

    private const val TAG = "BankSdk"

    @JvmStatic
    fun error(message: String, throwable: Throwable? = null, data: Any? = null, tag: Any? = null) {
        Log.e(TAG, format(message, data, tag), throwable)
    }

    @JvmStatic
    fun fatal(message: String, description: Any? = null) = error(message, data = description)

    fun e(message: String, throwable: Throwable? = null, data: Any? = null) = error(message, throwable, data)

    /** Reports a case that should not happen, with [info] on it. */
    @JvmStatic
    fun report(message: String, info: Any? = null) {
        Log.w(TAG, format(message, info, null))
    }

    @JvmStatic
    fun d(message: String, throwable: Throwable? = null) {
        Log.d(TAG, message, throwable)
    }

    @JvmStatic
    fun d(throwable: Throwable) = d(throwable.message.orEmpty(), throwable)

    @Volatile
    private var nextTag: String? = null

    /** Tags the next message written with [log]. */
    @JvmStatic
    fun setTag(tag: String) {
        nextTag = tag
    }

    @JvmStatic
    fun log(message: String, throwable: Throwable? = null, details: Any? = null) {
        Log.i(TAG, format(message, details, nextTag.also { nextTag = null }), throwable)
    }

    private fun format(message: String, data: Any?, tag: Any?) =
        listOfNotNull(tag?.let { "[$it]" }, message, data?.let { "($it)" }).joinToString(" ")

    /** Whether leveled messages (the sign-in SDK's) are logged: with the tag "Passport" set loggable. */
    @JvmStatic
    fun isEnabled(): Boolean = Log.isLoggable(LEVELED_TAG, Log.DEBUG)

    @JvmStatic
    fun log(level: LogLevel, tag: String?, message: String, throwable: Throwable? = null) {
        val priority = when (level) {
            LogLevel.VERBOSE -> Log.VERBOSE
            LogLevel.DEBUG -> Log.DEBUG
            LogLevel.INFO -> Log.INFO
            LogLevel.WARNING -> Log.WARN
            LogLevel.ERROR -> Log.ERROR
            LogLevel.ASSERT -> Log.ASSERT
        }
        Log.println(priority, tag ?: LEVELED_TAG, if (throwable == null) message else "$message\n${Log.getStackTraceString(throwable)}")
    }

    private const val LEVELED_TAG = "Passport"
}

/** Logs an error with the [data] it concerns. */
fun logError(message: String, throwable: Throwable? = null, data: Any? = null) = Logger.error(message, throwable, data)
