package com.yandex.messaging.internal.authorized

import com.yandex.messaging.internal.LocalMessageRef

/** What a call that changes a message asks of the message as the chat's cache knows it. */
class Cancellable {
    /** Whether no call is needed: the cache holds no message at that place on the server (gone already). */
    class SkipDeleteCheck {
        fun test(ref: LocalMessageRef) = ref.timestamp < 0
    }

    /** The id the author's client gave the message, if the cache knows it. */
    class PayloadIdExtractor {
        fun extract(ref: LocalMessageRef) = ref.localMessageId
    }
}
