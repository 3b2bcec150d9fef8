package ru.elranor.utils.listeners

// Listener that ignores the reported value.
internal object BottomSheetCallback2 : (Float)->Unit {
    /**
     * Does nothing, so it can be passed wherever a (Float)->Unit is required.
     */
    override fun invoke(offset: Float) {
    }
}
