package cards

import androidx.cardview.widget.CardView

/** Makes a card draw its content edge to edge: no padding for the corners or the shadow. */
object CardHelper {
    fun apply(card: CardView) {
        card.preventCornerOverlap = false
        card.useCompatPadding = false
    }
}
