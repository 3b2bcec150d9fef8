package com.yandex.messaging.internal.authorized

import kotlinx.coroutines.flow.first

/**
 * first() throws NoSuchElementException if the flow completes without emitting.
 */
suspend fun ReducedUserInfoResolver.loadUserInfoIfAbsent(userId: String) {
    // waits until the user info flow emits its first value
    userInfoFlow(userId).first()
}
