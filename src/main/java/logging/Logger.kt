package logging

import android.util.Log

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
    fun e(message: String, throwable: Throwable? = null, data: Any? = null) = error(message, throwable, data)

    @JvmStatic
    fun d(message: String, throwable: Throwable? = null) {
        Log.d(TAG, message, throwable)
    }

    @JvmStatic
    fun d(throwable: Throwable) = d(throwable.message.orEmpty(), throwable)

    @JvmStatic
    fun log(message: String, throwable: Throwable? = null, details: Any? = null) {
        Log.i(TAG, format(message, details, null), throwable)
    }

    private fun format(message: String, data: Any?, tag: Any?) =
        listOfNotNull(tag?.let { "[$it]" }, message, data?.let { "($it)" }).joinToString(" ")
}
