package messagereactions

import com.yandex.messaging.internal.ServerMessageRef
import com.yandex.messaging.internal.entities.FullReactionInfo
import com.yandex.messaging.internal.entities.MessageReactions

/** What shows the reactions that a message's menu offers. */
interface ReactionsListener {
    fun hideReactions()

    fun showReactions(refToReact: ServerMessageRef, messageTimestamp: Long, reactionInfos: List<FullReactionInfo>)
}

/** The reactions that a message shows until the server answers: those of the message at [timestamp]. */
class ReactionsUpdate(val timestamp: Long, val reactions: MessageReactions)

/** A reaction [type] set or taken back ([operation]) on a message, with the reactions it shows meanwhile. */
class ReactionAction(val messageRef: ServerMessageRef, val type: Int, val operation: Int, val update: ReactionsUpdate?)
