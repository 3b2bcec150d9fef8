/*
 * Declares one show method for each payment screen state and a result type that tells whether the
 * flow goes on. The implementer shows the screen that matches the state subtype it is given.
 */
package router

import com.yandex.plus.pay.ui.core.api.feature.payment.composite.TarifficatorPaymentState
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.error.TarifficatorErrorState
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.success.TarifficatorSuccessState
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.TarifficatorPaymentResultInternal

/** Shows the payment activity's screens. */
internal interface PaymentRouter {
    fun showLoading(state: TarifficatorPaymentState.Loading)
    fun showSelectCard(state: TarifficatorPaymentState.SelectCard)
    fun showPaymentConfirmation(state: TarifficatorPaymentState.PaymentConfirmation)
    fun showError(state: TarifficatorErrorState.Error)
    fun showSuccess(state: TarifficatorSuccessState.Success)
    fun showUpsaleSuggestion(state: TarifficatorSuccessState.UpsaleSuggestion)
    fun showUpsalePayment(state: TarifficatorSuccessState.UpsalePayment)
    fun showCollectContacts(state: TarifficatorSuccessState.CollectContacts)
    fun showFamilyInvite(state: TarifficatorSuccessState.FamilyInvite)
    fun showLinkPartnerAccount(state: TarifficatorSuccessState.LinkPartnerAccount)
}

/** A payment screen state: still on the screens, or ended with a result for the caller. */
internal sealed interface RouterResult {
    /**
     * Carries no value: the flow stays on its screens, and the caller has nothing to receive yet.
     */
    object Done : RouterResult
    /**
     * Wraps the outcome that ends the flow and is handed back to the caller.
     */
    data class Result(val value: TarifficatorPaymentResultInternal) : RouterResult
}
