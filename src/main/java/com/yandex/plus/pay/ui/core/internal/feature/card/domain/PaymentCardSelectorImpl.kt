/*
 * Implements card selection for the payment UI: it builds a payment kit facade from the context
 * and the current payment method id, hands it to the activity result manager to await the user's
 * choice, and logs the start and the outcome of each selection.
 */
package com.yandex.plus.pay.ui.core.internal.feature.card.domain

import android.content.Context
import cardselection.CardSelectionAdapter
import com.yandex.plus.core.data.pay.SelectCardResult
import com.yandex.plus.pay.ui.core.internal.log.PayUILogTag
import com.yandex.plus.pay.ui.core.internal.utils.PaymentActivityResultManager
import com.yandex.plus.core.analytics.logging.Logger
import paymentkit.PaymentKitFacade

internal class PaymentCardSelectorImpl(
    private val getPaymentKitFacade: (Context, String?) -> PaymentKitFacade,
    private val activityResultManager: PaymentActivityResultManager,
    private val logger: Logger,
) : CardSelectionAdapter {

    override suspend fun selectCard(context: Context, currentPaymentMethodId: String?): SelectCardResult {
        logger.log(PayUILogTag.SELECT_CARD, "Start selecting card")
        val paymentKitFacade = getPaymentKitFacade(context, currentPaymentMethodId)
        // Each of the three result kinds gets its own log line, and also() then returns the result
        // unchanged to the caller.
        return activityResultManager.awaitSelection(paymentKitFacade).also { result ->
            when (result) {
                is SelectCardResult.Cancel -> logger.log(PayUILogTag.SELECT_CARD, "Card selection has been cancelled")
                is SelectCardResult.Error -> logger.log(PayUILogTag.SELECT_CARD, "Card selection failed: ${result.message}")
                is SelectCardResult.Success -> logger.log(PayUILogTag.SELECT_CARD, "Card is selected: ${result.paymentMethodId}")
            }
        }
    }

    override fun getCardTitle(context: Context): String {
        // Builds a facade with a null payment method id only to read the card title.
        return getPaymentKitFacade(context, null).getCardTitle(context)
    }
}
