package timeline

import chatinfo.ChatInfoUseCase
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.ChatInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The chat's info, told to a view each time the server gives it, while the view's scope lives. */
class GetChatInfoUseCase(private val chatInfoUseCase: ChatInfoUseCase) {
    fun subscribe(scope: CoroutineScope, chatRequest: ChatRequest, onChatInfo: (ChatInfo) -> Unit) =
        scope.launch { chatInfoUseCase(chatRequest).collect(onChatInfo) }
}
