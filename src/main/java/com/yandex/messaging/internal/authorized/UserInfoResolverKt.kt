package com.yandex.messaging.internal.authorized

import com.yandex.messaging.internal.entities.UserInfo
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow

/**
 * Emits every update for guid until collection stops, then closes the subscription.
 */
public fun UserInfoResolver.userInfoFlow(guid: String): Flow<UserInfo> = channelFlow {
    val sub = subscribe(guid, UserInfoCallback(this))
    awaitClose {
        sub?.close()
    }
}
