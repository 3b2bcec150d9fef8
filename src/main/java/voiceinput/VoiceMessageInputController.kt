package voiceinput

import kotlinx.coroutines.flow.Flow

/** Records voice messages from the chat input, while voice messages are available. */
interface VoiceMessageInputController {
    fun voiceMessageAvailabilityFlow(): Flow<Boolean>

    fun start()

    fun stop()
}
