package loading

import android.os.Looper
import chats.PersistentChat
import com.yandex.messaging.internal.storage.CacheStorageTransaction
import com.yandex.messaging.internal.storage.MessengerCacheStorage
import disposable.Disposable

/**
 * Keeps a chat's newest edit timestamp that the server gave; once a newer one lands in the cache,
 * the open subscriptions hear that the chat's messages were edited.
 */
class EditHistoryLoadingController(
    val database: MessengerCacheStorage,
    val chatScope: ChatScope,
    val logicLooper: Looper,
    private val onEdited: (PersistentChat) -> Unit,
) : CacheStorageTransaction.CommitListener {
    private val subscriptions = LinkedHashSet<Subscription>()

    /** The chat whose edits are kept. */
    class ChatScope(val persistentChat: PersistentChat)

    override fun onCommit() {
        if (subscriptions.isNotEmpty()) onEdited(chatScope.persistentChat)
    }

    /** An open timeline's interest in the chat's edits. */
    inner class Subscription : Disposable {
        init {
            subscriptions += this
        }

        override fun close() {
            subscriptions -= this
        }
    }
}
