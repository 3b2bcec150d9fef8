package com.yandex.messaging.internal.authorized

import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.storage.ChatRecord

/** The component of one stored chat; a stale one is built again from a fresh record. */
interface ChatFlowSource {
    fun state(): State

    class State(val isStale: Boolean)

    fun interface Factory {
        fun create(record: ChatRecord, request: ChatRequest): ChatFlowSource
    }
}
