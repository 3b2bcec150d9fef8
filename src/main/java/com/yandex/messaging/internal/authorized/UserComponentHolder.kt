package com.yandex.messaging.internal.authorized

import account.Uid
import java.io.Closeable
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Keeps the user component of the current account: built when an account is set, dropped when it
 * goes. Subscribers hear of each component, the current one at once.
 */
class UserComponentHolder(private val factory: (Uid) -> UserComponent) {

    fun interface Listener {
        fun onUserComponent(component: UserComponent)
    }

    private val listeners = CopyOnWriteArrayList<Listener>()

    @Volatile
    private var current: Pair<Uid, UserComponent>? = null

    fun onAccountChanged(uid: Uid?) {
        val component = synchronized(this) {
            if (current?.first == uid) return
            current = uid?.let { it to factory(it) }
            current?.second
        } ?: return
        listeners.forEach { it.onUserComponent(component) }
    }

    /** The current account's component, null while no account is set. */
    fun userComponent(): UserComponent? = current?.second

    fun subscribe(listener: Listener): Closeable {
        listeners.add(listener)
        current?.let { listener.onUserComponent(it.second) }
        return Closeable { listeners.remove(listener) }
    }

    /** Each account's component, the current one first, while collected. */
    fun components(): Flow<UserComponent> = callbackFlow {
        val subscription = subscribe { trySend(it) }
        awaitClose { subscription.close() }
    }
}
