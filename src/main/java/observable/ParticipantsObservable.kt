package observable

import com.yandex.messaging.ChatRequest
import com.yandex.messaging.domain.chat.ChatRole
import disposable.Disposable

/**
 * Participants joining and leaving a chat while its list is shown. The server's socket carries no
 * membership changes here, so no observer is told of any.
 */
class ParticipantsObservable {
    interface ParticipantsObserver {
        fun onParticipantRemoved(id: String)

        fun onParticipantAdded(id: String)
    }

    /** An observer of the participants of one role. */
    inner class RoleObserver(val observer: ParticipantsObserver, val role: ChatRole)

    val chatObservable = this

    fun subscribe(chatRequest: ChatRequest, observer: RoleObserver): Disposable = Disposable {}
}
