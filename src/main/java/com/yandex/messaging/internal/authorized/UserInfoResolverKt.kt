package com.yandex.messaging.internal.authorized

import com.yandex.messaging.internal.entities.UserInfo
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Emits every update for guid until collection stops, then closes the subscription.
 */
public fun UserInfoResolver.userInfoFlow(guid: String): Flow<UserInfo> = channelFlow {
    val sub = subscribe(guid, UserInfoCallback(this))
    awaitClose {
        sub?.close()
    }
}

/** The user [guid] as the server names them to this user, or null when the server does not tell within 5 s. */
suspend fun UserComponent.userInfo(guid: String): UserInfo? =
    withTimeoutOrNull(5_000L) { UserInfoResolver(authorizedApiCalls()).userInfoFlow(guid).first() }
