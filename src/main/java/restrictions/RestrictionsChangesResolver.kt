package restrictions

import android.os.Handler
import com.yandex.messaging.internal.storage.MessengerCacheStorage
import observers.ListenerList

/**
 * Hands the cache's blocked users to its listeners on [handler]: every listener gets all of them,
 * and each user entry whether its user is blocked.
 */
class RestrictionsChangesResolver(
    val logicHandler: Handler,
    val handler: Handler,
    val messengerCacheStorage: MessengerCacheStorage,
) {
    val listeners = ListenerList<Listener>()
    val userEntries = HashMap<String, UserEntry>()

    inner class Listener(val onRestrictions: (RestrictionsSnapshot) -> Unit) {
        val resolver get() = this@RestrictionsChangesResolver
    }

    inner class UserEntry(val userId: String, val onRestricted: (Boolean) -> Unit) {
        val resolver get() = this@RestrictionsChangesResolver
    }
}

/** The users blocked at one moment. */
class RestrictionsSnapshot(val blockedUserIds: List<String>)
