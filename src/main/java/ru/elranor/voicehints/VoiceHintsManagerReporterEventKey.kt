/*
 * Maps voice hint report fields to their raw string keys.
 */
package ru.elranor.voicehints

internal enum class VoiceHintsManagerReporterEventKey(val rawValue: String) {
    HintId("hint_id"),
    Event("event"),
    Volume("sound_volume");
}
