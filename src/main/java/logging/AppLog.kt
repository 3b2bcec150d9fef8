package logging

import android.util.Log

/** Logcat logging with a tag set for the next message of the same thread. */
public object AppLog {
    private val nextTag = ThreadLocal<String>()

    public fun tag(tag: String) {
        nextTag.set(tag)
    }

    public fun error(throwable: Throwable?, message: String) {
        val tag = nextTag.get() ?: "AppLog"
        nextTag.remove()
        Log.e(tag, message, throwable)
    }
}
