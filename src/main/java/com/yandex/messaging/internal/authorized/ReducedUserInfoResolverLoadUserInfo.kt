package com.yandex.messaging.internal.authorized

import kotlinx.coroutines.flow.last

/**
 * last() throws NoSuchElementException if the flow completes without emitting.
 */
suspend fun ReducedUserInfoResolver.loadUserInfoIfAbsent(userId: String) {
    // waits until the user info flow completes
    userInfoFlow(userId).last()
}
