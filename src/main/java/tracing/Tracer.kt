package tracing

import android.util.Log

/**
 * The bank SDK's trace log (logcat, tag "BankSdkTrace").
 */
object Tracer {
    @JvmStatic
    fun log(message: String) {
        Log.d("BankSdkTrace", message)
    }
}
