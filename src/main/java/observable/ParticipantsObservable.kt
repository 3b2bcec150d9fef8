package observable

import android.os.Handler
import android.os.Looper
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.domain.chat.ChatRole
import com.yandex.messaging.internal.entities.BusinessItem
import com.yandex.messaging.internal.entities.ChangeChatMembersParams
import disposable.Disposable
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Participants joining and leaving a chat while its list is shown, as the user's own changes of its
 * members come back from the server; observers hear of them on the main thread.
 */
class ParticipantsObservable {
    interface ParticipantsObserver {
        fun onParticipantRemoved(id: String)

        fun onParticipantAdded(id: String)
    }

    /** An observer of the participants of one role. */
    inner class RoleObserver(val observer: ParticipantsObserver, val role: ChatRole)

    val chatObservable = this

    private val observers = CopyOnWriteArrayList<Pair<String, RoleObserver>>()
    private val main = Handler(Looper.getMainLooper())

    fun subscribe(chatRequest: ChatRequest, observer: RoleObserver): Disposable {
        val entry = chatRequest.id() to observer
        observers.add(entry)
        return Disposable { observers.remove(entry) }
    }

    /**
     * Tells the observers of the changed chat's participants of the changed role (members when none) who
     * left and who joined; the [refused] users did neither.
     */
    fun onMembersChanged(params: ChangeChatMembersParams, refused: Set<String>) {
        fun ids(users: Array<String>?, groups: Array<Long>?, departments: Array<Long>?) = users.orEmpty().filter { it !in refused } +
            groups.orEmpty().map { BusinessItem.GROUP + it } + departments.orEmpty().map { BusinessItem.DEPARTMENT + it }
        val added = ids(params.users.add, params.groups.add, params.departments.add)
        val removed = ids(params.users.remove, params.groups.remove, params.departments.remove)
        main.post {
            observers.filter { (id, it) -> id == params.chatId && it.role.value == (params.role ?: ChatRole.Member.value) }
                .forEach { (_, it) ->
                    removed.forEach(it.observer::onParticipantRemoved)
                    added.forEach(it.observer::onParticipantAdded)
                }
        }
    }
}
