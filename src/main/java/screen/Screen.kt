package screen

/** A screen of the SDK that hears when it is shown. */
interface Screen {
    fun onScreenShown()
}
