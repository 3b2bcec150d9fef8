package com.yandex.messaging.internal.authorized

import kotlinx.coroutines.channels.SendChannel

/** Hands each user component on to a channel. */
internal class UserComponentCallback(private val channel: SendChannel<UserComponent>) : UserComponentHolder.Listener {
    override fun onUserComponent(component: UserComponent) {
        channel.trySend(component)
    }
}
