/*
 * Drives the voice hint manager from lifecycle events like VoicedViewModel, while the parent
 * cancels coroutines when the lifecycle is destroyed.
 */
package ru.elranor.voicehints

import ru.elranor.viewmodel.ViewScreenViewModel

internal abstract class VoicedViewScreenViewModel : ViewScreenViewModel() {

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
