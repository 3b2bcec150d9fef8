package homelisteners

/** The home view, told by the container when a purchase started from a story succeeded. */
interface ViewContainerHomeListener {
    fun onNativePaySuccess()

    fun onHostPaySuccess()
}
