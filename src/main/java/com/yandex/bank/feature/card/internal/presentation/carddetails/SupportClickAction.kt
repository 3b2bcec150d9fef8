/*
 * Reports that support was opened, then opens support with the block phone of the current card.
 */
package com.yandex.bank.feature.card.internal.presentation.carddetails

private class SupportClickAction(private val fragment: CardDetailsFragment) : () -> Unit {

    override fun invoke() {
        with(fragment.getViewModel()) {
            analytics.reporter.reportEvent("card.bank_block.support.open", null)
            val phone = state.card?.blockPhone
            // The event is reported even when there is no card or no phone; in that case nothing
            // is opened.
            if (phone != null) {
                supportNavigator.openSupport(phone)
            }
        }
    }
}
