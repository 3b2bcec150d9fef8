/*
 * Wraps card selection for a purchase option with analytics reporting. It reports a start event,
 * then asks the selector for a card in the option's currency. It then reports cancel, failure or
 * success according to the result, and returns that result unchanged. Every event carries the
 * session UUID's string id and the option id, an empty list of items, and a trusted bank card flag
 * set to false.
 */
package com.yandex.plus.pay.ui.core.internal.feature.payment.option.domain

import cards.CardSelectionAdapter
import com.yandex.plus.core.data.pay.SelectCardResult
import com.yandex.plus.pay.api.model.PlusPayOffers
import com.yandex.plus.pay.ui.api.feature.payment.PlusPayErrorReason
import com.yandex.plus.pay.ui.core.internal.analytics.PaymentAnalyticsTracker
import holder.ContextHolder
import reporting.errorDetails
import reporting.toStringId
import unnamed.PayUIEvgenAnalytics
import java.util.UUID

/**
 * Адаптер для [CardSelectionAdapter], который выбирает карту для опции покупки
 * и отправляет события аналитики выбора карты.
 */
internal class PurchaseOptionPaymentCardSelectorAdapter(
    private val paymentCardSelector: CardSelectionAdapter,
    private val reporter: PaymentAnalyticsTracker,
    private val contextHolder: ContextHolder,
) {
    /**
     * Suspends until the selector returns a result. Reporting is the only thing added on top of
     * the selector's result.
     */
    suspend fun selectCardFor(
        option: PlusPayOffers.PlusPayOffer.PurchaseOption,
        uuid: UUID
    ): SelectCardResult {
        // The start event is sent before selectCard is called, so it is reported even if selection
        // throws.
        reporter.analytics().onCardSelectionStarted(
            value = uuid.toStringId(),
            option = option.id,
            listItems = emptyList(),
            isTrustedBankCardRequired = false
        )
        // The currency comes from the option's price, so only cards valid for that currency are
        // requested.
        return paymentCardSelector.selectCard(
            context = contextHolder.context,
            currencyCode = option.price.currencyCode,
        ).also { result ->
            when (result) {
                is SelectCardResult.Cancel -> {
                    reporter.analytics().onCardSelectionCancelled(
                        value = uuid.toStringId(),
                        option = option.id,
                        listItems = emptyList(),
                        isTrustedBankCardRequired = false
                    )
                }
                is SelectCardResult.Error -> {
                    // No card was chosen, so the card kinds value is the fixed string "no_value".
                    // The error details come from wrapping the failed result in
                    // CardSelectionError.
                    reporter.analytics().onCardSelectionFailed(
                        value = uuid.toStringId(),
                        option = option.id,
                        listItems = emptyList(),
                        isTrustedBankCardRequired = false,
                        paymentOption = PayUIEvgenAnalytics.PaymentOption.Native,
                        selectedCardKinds = "no_value",
                        errorDetails = PlusPayErrorReason.CardSelectionError(result).errorDetails()
                    )
                }
                is SelectCardResult.Success -> {
                    // The selected card id comes from the result. The card kinds are fetched again
                    // from the selector after selection succeeds.
                    reporter.analytics().onCardSelectionSucceeded(
                        value = uuid.toStringId(),
                        option = option.id,
                        listItems = emptyList(),
                        isTrustedBankCardRequired = false,
                        selectedCardId = result.paymentMethodId,
                        selectedCardKinds = paymentCardSelector.cardSelectionFor(contextHolder.context),
                    )
                }
            }
        }
    }
}
