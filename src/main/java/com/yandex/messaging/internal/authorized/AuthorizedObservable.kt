package com.yandex.messaging.internal.authorized

import com.yandex.messaging.internal.storage.MessengerCacheStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Runs a delegate in a scope for each user component that signs in, until the subscription closes; the delegates read the chat [chatId] from the cache. */
class AuthorizedObservable(private val holder: UserComponentHolder, val cacheStorage: MessengerCacheStorage, val chatId: String) {

    interface Delegate {
        suspend fun onUserComponent(component: UserComponent, chat: AuthorizedObservable)
    }

    fun subscribe(scope: CoroutineScope, delegate: Delegate): AuthorizedComponent.Subscription {
        val jobs = holder.subscribe { component -> scope.launch { delegate.onUserComponent(component, this@AuthorizedObservable) } }
        return AuthorizedComponent.Subscription { jobs.close() }
    }
}
