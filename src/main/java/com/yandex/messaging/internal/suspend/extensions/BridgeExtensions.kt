/*
 * Turns the authorized component's listener callbacks into a Flow of user components, and offers a
 * suspend call that waits for the first one. Each added component is pushed into the flow, while
 * removal and close are ignored. The listener's disposable is closed once the collector stops.
 */
package com.yandex.messaging.internal.suspend.extensions

import disposable.Disposable
import disposable.EmptyDisposable

import com.yandex.messaging.internal.authorized.AuthorizedComponent
import com.yandex.messaging.internal.authorized.UserComponent

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.first

suspend fun AuthorizedComponent.awaitUserComponent(): UserComponent {
    // first() cancels collection after one element, which runs awaitClose and disposes the
    // listener.
    return userComponentFlow().first()
}

@OptIn(ExperimentalCoroutinesApi::class)
fun AuthorizedComponent.userComponentFlow(): Flow<UserComponent> =
    callbackFlow {
        val disposable = addComponentListener(object : AuthorizedComponent.ComponentListener {
            override fun onComponentAdded(component: UserComponent): Disposable {
                // trySend never suspends, and it drops the value if the channel is closed or full.
                trySend(component)
                return EmptyDisposable
            }

            override fun onComponentRemoved() = Unit

            override fun close() = Unit
        })
        // awaitClose keeps the flow open until cancellation, and the safe call covers a null
        // disposable.
        awaitClose { disposable?.close() }
    }
