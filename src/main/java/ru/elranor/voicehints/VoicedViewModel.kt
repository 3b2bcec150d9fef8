/*
 * Pauses, resumes and stops the subclass-supplied voice hint manager as the observed lifecycle
 * pauses, resumes and stops.
 */
package ru.elranor.voicehints

import ru.elranor.viewmodel.BaseViewModel

internal abstract class VoicedViewModel : BaseViewModel() {

    abstract val voiceHintsManager: VoiceHintManager
    final override fun onPaused() {
        voiceHintsManager.pause()
    }

    final override fun onResumed() {
        voiceHintsManager.resume()
    }

    final override fun onStopped() {
        voiceHintsManager.stop()
    }
}
