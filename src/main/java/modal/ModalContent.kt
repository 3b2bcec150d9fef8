package modal

import android.view.View

/** What a modal holder shows: its view, told when it is shown and hidden, and first to take a back press. */
interface ModalContent {
    fun getView(): View

    /** True when the content handled the press itself (went back in its own history). */
    fun onBackPressed(): Boolean

    fun onHide()

    fun onShow()
}
