/*
 * Lets a ChatRights collector accept ChatInfo values. It decodes each value's rights mask with
 * ChatRights.fromMask and forwards the result in emission order.
 */
package com.yandex.messaging.internal.chat.info.settings.domain

import chatrights.ChatRights
import com.yandex.messaging.internal.ChatInfo
import kotlinx.coroutines.flow.FlowCollector
import rightsutil.fromMask

internal class ChatRightsCollector(
    private val collector: FlowCollector<ChatRights?>,
) : FlowCollector<ChatInfo?> {
    override suspend fun emit(value: ChatInfo?) {
        // A null ChatInfo yields null rights.
        collector.emit(value?.let { ChatRights.fromMask(it.rights) })
    }
}
