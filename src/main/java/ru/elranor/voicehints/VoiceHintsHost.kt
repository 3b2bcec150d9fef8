package ru.elranor.voicehints

/** A view that owns the voice hints of the screens inside it. */
interface VoiceHintsHost {
    val voiceHintManager: VoiceHintManager?
}
