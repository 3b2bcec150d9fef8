package meeting

import com.yandex.messaging.ChatRequest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/** Whether a meeting (call) goes on in the chat. Calls are not built, so none does. */
class HasMeetingInChatUseCase {
    fun observe(chatRequest: ChatRequest): Flow<Boolean> = flowOf(false)
}
