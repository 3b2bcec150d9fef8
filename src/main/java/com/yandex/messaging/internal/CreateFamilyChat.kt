package com.yandex.messaging.internal

import com.yandex.messaging.ChatRequest
import kotlinx.parcelize.Parcelize

/** The family chat of [CreateFamilyChatRequest][com.yandex.messaging.CreateFamilyChatRequest] with its chosen members. */
@Parcelize
class CreateFamilyChat(private val requestId: String, private val members: Array<String>) : ChatRequest {
    override fun id(): String = "create/$requestId"
}
