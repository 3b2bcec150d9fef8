/*
 * Bridges the callback-based UserComponentHolder to coroutines: the flow subscribes when collected
 * and closes the subscription when collection ends, and awaitUserComponent suspends until the
 * first component arrives.
 */
package com.yandex.messaging.internal.authorized

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.first

internal suspend fun UserComponentHolder.awaitUserComponent(): UserComponent {
    return userComponentFlow().first()
}

internal fun UserComponentHolder.userComponentFlow(): Flow<UserComponent> = channelFlow {
    val sub = subscribe(UserComponentCallback(this))
    awaitClose {
        sub?.close()
    }
}
