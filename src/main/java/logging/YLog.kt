package logging

import android.util.Log

/** The messenger's informational log. */
object YLog {
    fun i(message: String? = null) {
        if (message != null) Log.i("Messaging", message)
    }
}
