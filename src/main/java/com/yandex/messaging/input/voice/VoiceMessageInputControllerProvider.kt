package com.yandex.messaging.input.voice

import com.yandex.messaging.plugins.MessengerPlugins
import javax.inject.Provider
import voiceinput.VoiceMessageInputController

/**
 * Provides the [VoiceMessageInputController] created by the voice message input plugin,
 * or a [VoiceMessageInputControllerStub] when the plugin yields none.
 *
 * @param dependencies Builder of [VoiceMessageInputPluginDependencies] for the plugin
 */
class VoiceMessageInputControllerProvider(
    private val dependencies: VoiceMessageInputPluginDependencies.Builder
) : Provider<VoiceMessageInputController> {

    /**
     * Built once on first access: the plugin is asked only once, and every get() returns that same
     * controller, including the stub.
     */
    val instance: VoiceMessageInputController by lazy {
        MessengerPlugins.VoiceMessageInput.createComponent {
            dependencies.build()
        } ?: VoiceMessageInputControllerStub()
    }

    override fun get(): VoiceMessageInputController {
        return instance
    }
}
