/*
 * Forwards chat info to the view contract, and does nothing when none is attached.
 */
package com.yandex.messaging.ui.chatinfo


import com.yandex.messaging.internal.ChatInfo

internal suspend fun ContactInfoController.bindView1(info: ChatInfo) {
    viewContract?.onChatInfo(info)
}
