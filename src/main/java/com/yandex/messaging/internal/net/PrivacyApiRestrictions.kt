package com.yandex.messaging.internal.net

import android.os.Handler
import android.os.Looper
import com.yandex.messaging.internal.entities.chatcreate.AddRemoveUserError
import java.util.concurrent.CopyOnWriteArrayList
import javax.inject.Provider

/**
 * The users that the server refused to add to chats for their privacy settings. Listeners run on
 * the looper of handler, where refresh() is posted.
 */
class PrivacyApiRestrictions(val looperProvider: Provider<Looper>, val handler: Handler) {

    fun interface Listener {
        fun onRestrictionsChanged(refused: Set<String>)
    }

    /** Hears of each refusal with the users it refused. */
    internal fun interface PrivacyApiRestrictionsListener {
        fun onUsersNotAdded(notAddedUsers: Array<out AddRemoveUserError>)
    }

    /** Where the refusals' listeners register. */
    internal val observable = Observable()

    internal class Observable {
        private val listeners = CopyOnWriteArrayList<PrivacyApiRestrictionsListener>()

        fun addListener(listener: PrivacyApiRestrictionsListener) = listeners.add(listener)

        fun removeListener(listener: PrivacyApiRestrictionsListener) = listeners.remove(listener)

        fun notify(errors: Array<AddRemoveUserError>) = listeners.forEach { it.onUsersNotAdded(errors) }
    }

    private val refused = LinkedHashSet<String>()
    private val listeners = ArrayList<Listener>()

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    internal fun updateErrors(errors: Array<AddRemoveUserError>?) {
        errors?.forEach { error -> error.guid?.let(refused::add) }
        if (!errors.isNullOrEmpty()) handler.post {
            refresh()
            observable.notify(errors)
        }
    }

    /** Tells the listeners the users refused so far. */
    fun refresh() {
        val snapshot = refused.toSet()
        listeners.forEach { it.onRestrictionsChanged(snapshot) }
    }
}
