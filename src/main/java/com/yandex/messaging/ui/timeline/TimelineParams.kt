/*
 * Carries a chat screen's arguments through an Android Bundle. toBundle writes each field under
 * its own key, and fromBundle reads them back. The source and chat request must be present on
 * reading, or checkNotNull throws IllegalStateException. The message ref may come back null, and
 * openSearch reads as false when its key is absent.
 */
package com.yandex.messaging.ui.timeline

import android.os.Bundle
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.ServerMessageRef
import com.yandex.messaging.metrica.MetricaEvent

/** The arguments of a chat screen: the chat, where it was opened from, and a message to show. */
class TimelineParams(
    val source: MetricaEvent,
    val chatRequest: ChatRequest,
    val messageRef: ServerMessageRef? = null,
    val openSearch: Boolean = false,
) {
    fun toBundle() = Bundle().apply {
        putParcelable(KEY_SOURCE, source)
        putParcelable(KEY_CHAT_REQUEST, chatRequest)
        // A null messageRef is stored as null, so fromBundle gives null for it again.
        putParcelable(KEY_MESSAGE_REF, messageRef)
        putBoolean(KEY_OPEN_SEARCH, openSearch)
    }

    companion object {
        private const val KEY_SOURCE = "timeline_source"
        private const val KEY_CHAT_REQUEST = "timeline_chat_request"
        private const val KEY_MESSAGE_REF = "timeline_message_ref"
        private const val KEY_OPEN_SEARCH = "timeline_open_search"

        /**
         * getParcelable(String) is deprecated from API 33 in favour of the overload that takes a
         * class.
         */
        @Suppress("DEPRECATION")
        fun fromBundle(bundle: Bundle) = TimelineParams(
            checkNotNull(bundle.getParcelable<MetricaEvent>(KEY_SOURCE)),
            checkNotNull(bundle.getParcelable<ChatRequest>(KEY_CHAT_REQUEST)),
            bundle.getParcelable<ServerMessageRef>(KEY_MESSAGE_REF),
            bundle.getBoolean(KEY_OPEN_SEARCH),
        )
    }
}
