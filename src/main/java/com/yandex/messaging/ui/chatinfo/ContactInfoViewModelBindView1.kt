package com.yandex.messaging.ui.chatinfo

import androidx.camera.core.d_2

import com.yandex.messaging.internal.ChatInfo

internal suspend fun ContactInfoController.bindView1(info: ChatInfo) {
    d_2.l()
    // Skipped when no view is attached; nothing is stored here.
    viewContract?.onChatInfo(info)
}
