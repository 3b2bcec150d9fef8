/*
 * Immutable state for the checkout's main screen; a changed screen is a copy. payLogoDrawableRes
 * holds a theme attribute id.
 */
package checkout

import androidx.annotation.AttrRes
import cards.CheckoutCard
import legals.LegalText

/** What the checkout's main screen shows. */
internal data class CheckoutState(
    val title: String,
    val cards: List<CheckoutCard>,
    val agreements: Agreement?,
    val legals: LegalText?,
    val firstPaymentText: String?,
    val nextPaymentText: String?,
    val buttonText: String,
    val isPayLogoVisible: Boolean,
    @AttrRes val payLogoDrawableRes: Int,
) {
    /**
     * An agreement's legal text and whether its box is ticked.
     */
    data class Agreement(val text: LegalText, val checked: Boolean)
}
