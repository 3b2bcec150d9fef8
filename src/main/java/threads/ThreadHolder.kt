package threads

import android.os.Looper

/** The app's main thread. */
object ThreadHolder {
    val mainThread: Thread get() = Looper.getMainLooper().thread
}
