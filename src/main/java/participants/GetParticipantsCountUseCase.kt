/*
 * Derives the participant count from the chat info flow; execute returns the same flow as observe.
 */
package participants

import chatinfo.ChatInfoUseCase
import com.yandex.messaging.ChatRequest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** How many participants the chat has. */
class GetParticipantsCountUseCase(private val chatInfoUseCase: ChatInfoUseCase) {
    fun observe(chatRequest: ChatRequest): Flow<Int> = chatInfoUseCase(chatRequest).map { it.participantsCount.toInt() }

    /**
     * Behaves the same as observe; either name can be used.
     */
    fun execute(chatRequest: ChatRequest): Flow<Int> = observe(chatRequest)
}
