/*
 * The event name and start or stop values are shared here. VoiceHintsReporter turns each call into
 * one event: a map of hint id, event value and volume under that name.
 */
package ru.elranor.voicehints

interface VoiceHintsManagerReporter {
    companion object {
        const val EVENT_NAME = "voice_hint"

        /**
         * The rawValue, not the enum name, is what goes into the event map.
         */
        enum class VoiceHintPlayEvent(val rawValue: String) {
            Start("start"),
            Stop("stop")
        }
    }
}

/** Sends one analytics event per hint start or stop through [reportDelegate]. */
internal class VoiceHintsReporter(
    private val reportDelegate: (String, Map<String, Any>) -> Unit
) : VoiceHintsManagerReporter {

    /**
     * volumePercent goes into the map unchanged as an Int, and the event is sent on every call,
     * with no deduplication.
     */
    fun report(hintId: String, volumePercent: Int, event: VoiceHintsManagerReporter.Companion.VoiceHintPlayEvent) {
        reportDelegate(
            VoiceHintsManagerReporter.EVENT_NAME,
            mapOf(
                VoiceHintsManagerReporterEventKey.HintId.rawValue to hintId,
                VoiceHintsManagerReporterEventKey.Event.rawValue to event.rawValue,
                VoiceHintsManagerReporterEventKey.Volume.rawValue to volumePercent
            )
        )
    }
}
