package com.yandex.messaging.input.voice

import pluginapi.Plugin
import voiceinput.VoiceMessageInputComponent

/** The VoiceMessageInput feature module's entry, built by its class name; the module itself is not shipped here. */
interface VoiceMessageInputPlugin : Plugin<VoiceMessageInputDependencies>, VoiceMessageInputComponent
