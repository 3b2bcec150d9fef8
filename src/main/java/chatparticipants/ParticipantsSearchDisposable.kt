package chatparticipants

import com.yandex.messaging.ui.chatinfo.participants.ChatParticipantsSearchManager
import disposable.Disposable

/** Ends the participants screen's search: its running search stops and no more updates are told. */
internal class ParticipantsSearchDisposable(private val manager: ChatParticipantsSearchManager) : Disposable {
    override fun close() {
        manager.searchJob?.cancel()
        manager.searchJob = null
        manager.onUpdate = null
    }
}
