package modal

/** A holder that shows one [ModalContent] as a sheet over the home container. */
interface ModalContainer {
    /** Null clears the holder. */
    fun setContent(content: ModalContent?)

    fun show()

    /** True when the press was used: by the content, or to hide a shown sheet. */
    fun onBackPressed(): Boolean

    fun hide()

    /** Tells the dismiss listener at once and hides the sheet on the content's next draw. */
    fun reset()
}
