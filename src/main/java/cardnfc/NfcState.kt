package cardnfc

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import cardapi.NfcButton

/** Whether the selected card pays contactless through the host's button. */
sealed interface NfcState {
    data class Available(val cardInfo: String) : NfcState

    object Unavailable : NfcState
}

/** Holds the host's contactless-payment button, bound to the selected card. */
class NfcPayButtonContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    var nfcButton: NfcButton? = null

    fun bind(cardId: String) {
        nfcButton?.bind(cardId)
    }
}
