package com.yandex.messaging.links

import com.yandex.messaging.action.MessagingAction
import com.yandex.messaging.metrica.MetricaEvent

/** What an intent that starts the messenger asks for. */
sealed class ParsedLink {
    /** The action that the link leads to, if any. */
    open fun resolveAction(): MessagingAction? = null

    /** An intent that asks nothing. */
    object Empty : ParsedLink()

    /** A link that the messenger does not know. */
    object Unknown : ParsedLink()

    class Action(val source: MetricaEvent.Source, val action: MessagingAction, val fromExternal: Boolean) : ParsedLink() {
        override fun resolveAction() = action
    }
}
