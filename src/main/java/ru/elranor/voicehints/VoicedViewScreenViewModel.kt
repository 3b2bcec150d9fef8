package ru.elranor.voicehints

import ru.elranor.viewmodel.ViewScreenViewModel

/**
 * Same wiring as VoicedViewModel; onDestroyed still comes from ViewScreenViewModel.
 */
internal abstract class VoicedViewScreenViewModel : ViewScreenViewModel() {

    abstract fun getVoiceHintsManager(): VoiceHintManager
    final override fun onPaused() {
        getVoiceHintsManager().pause()
    }

    final override fun onResumed() {
        getVoiceHintsManager().resume()
    }

    final override fun onStopped() {
        getVoiceHintsManager().stop()
    }
}
