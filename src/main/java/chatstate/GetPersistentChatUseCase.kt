package chatstate

import chatinfo.ChatInfoUseCase
import com.yandex.messaging.ChatRequest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Whether a chat is a persistent one-to-one chat, with a user whose presence shows. */
class GetPersistentChatUseCase(private val chatInfoUseCase: ChatInfoUseCase) {

    class PersistentChat(val chatId: String, val isPersistent: Boolean, val addresseeId: String?)

    fun observe(chatRequest: ChatRequest): Flow<PersistentChat> =
        chatInfoUseCase(chatRequest).map { PersistentChat(it.chatId, it.isPrivate, it.addresseeId) }
}
