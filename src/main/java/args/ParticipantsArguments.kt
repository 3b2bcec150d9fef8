package args

import com.yandex.messaging.ChatRequest

/** The participants screen's chat, and whether it is a channel. */
class ParticipantsArguments(val chatRequest: ChatRequest, private val channel: Boolean) {
    fun isChannel(): Boolean = channel
}
