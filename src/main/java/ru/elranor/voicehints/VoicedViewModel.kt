package ru.elranor.voicehints

import ru.elranor.viewmodel.BaseViewModel

internal abstract class VoicedViewModel : BaseViewModel() {

    abstract fun getVoiceHintsManager(): VoiceHintManager
    /**
     * Final, so voice hints always pause, resume and stop with the owner's lifecycle.
     */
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
