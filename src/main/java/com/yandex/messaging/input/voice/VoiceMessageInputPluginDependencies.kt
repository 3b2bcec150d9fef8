package com.yandex.messaging.input.voice

/** The dependencies that the voice message input plugin is built with. */
interface VoiceMessageInputPluginDependencies : VoiceMessageInputDependencies {
    interface Builder {
        fun build(): VoiceMessageInputPluginDependencies
    }
}
