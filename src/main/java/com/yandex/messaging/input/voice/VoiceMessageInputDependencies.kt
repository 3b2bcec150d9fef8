package com.yandex.messaging.input.voice

/** What the messenger hands the VoiceMessageInput feature module. */
interface VoiceMessageInputDependencies
