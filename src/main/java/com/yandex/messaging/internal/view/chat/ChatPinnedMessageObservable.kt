package com.yandex.messaging.internal.view.chat

import com.yandex.messaging.internal.authorized.PinnedMessageSource
import holders.DataHolder
import timeline.MessageContent

/** A chat's pinned message for its bar, from [pinnedMessageSource]. */
class ChatPinnedMessageObservable(val pinnedMessageSource: PinnedMessageSource) {

    interface Listener {
        /** The chat's pinned message now, or null while there is none. */
        fun onPinnedMessageChanged(pinnedMessage: DataHolder<MessageContent>?)
    }

    /** Hands [listener] the source's messages as it takes them. */
    class ListenerWrapper(private val listener: Listener) : PinnedMessageSource.Listener {
        override fun onPinnedMessageChanged(message: MessageContent?) = listener.onPinnedMessageChanged(message?.let(::DataHolder))
    }
}
