package privacy

import android.os.Handler
import observers.ListenerList

/** Tells its listeners, on the logic thread, that the user's privacy settings changed in the cache. */
class PrivacyChangeObserver(val logicHandler: Handler) {
    val listeners = ListenerList<Listener>()

    fun interface Listener {
        fun onPrivacyChanged()
    }
}
