/*
 * Stands in when no controller is available: the availability flow emits false once and completes,
 * and start and stop do nothing.
 */
package com.yandex.messaging.input.voice

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import voiceinput.VoiceMessageInputController

class VoiceMessageInputControllerStub : VoiceMessageInputController {

    override fun voiceMessageAvailabilityFlow(): Flow<Boolean> {
        return flow { emit(false) }
    }

    override fun start() {
        // Do nothing: stub
    }

    override fun stop() {
        // Do nothing: stub
    }
}
