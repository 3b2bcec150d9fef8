package host

/** A screen host that applies the soft input mode its screen on top asks for. */
interface SoftInputModeHost {
    fun applySoftInputMode()
}
