package modalcontent

import android.view.View

/** What a modal sheet shows, told when the sheet is shown and hidden. */
public interface ModalContent {
    public val view: View

    public fun onShown()

    public fun onHidden()
}
