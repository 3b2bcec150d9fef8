/*
 * Forwards each user info update into a producer channel with trySend, so a full or closed channel
 * drops it.
 */
package com.yandex.messaging.internal.authorized

import com.yandex.messaging.internal.entities.UserInfo
import kotlinx.coroutines.channels.ProducerScope

class UserInfoCallback(private val producer: ProducerScope<UserInfo>) : UserInfoResolver.Callback {
    override fun onUserInfo(userInfo: UserInfo) {
        producer.trySend(userInfo)
    }
}
