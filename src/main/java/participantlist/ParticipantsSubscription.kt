package participantlist

import com.yandex.messaging.ui.chatinfo.participants.ChatParticipantsSearchManager
import com.yandex.messaging.ui.chatinfo.participants.ParticipantsSearchSource
import disposable.Disposable

/** A listener's subscription to the search results: closing it stops its updates and its admins observer. */
internal class ParticipantsSubscription(
    private val manager: ChatParticipantsSearchManager,
    private val listener: ParticipantsSearchSource.ParticipantsListener,
    private val adminsSubscription: Disposable,
) : Disposable {
    override fun close() {
        manager.listeners.remove(listener)
        adminsSubscription.close()
    }
}
