/*
 * Holds the pay button's analytics dependencies and sends the payment flow's events.
 * PayButtonStat, PayAuthorizationStat, PayButtonDiagnostic and PayButtonAnalytics only carry what
 * they were given, while PaymentFlowStat turns each report into an EvgenAnalytics.trackEvent call.
 * Every event carries whether the flow is the tarifficator one. Success, cancel and error go
 * through the one private track, so they share keys and differ only in their name suffix and one
 * extra boolean.
 */
package payment

import com.yandex.plus.core.analytics.ErrorReporter
import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.home.analytics.payment.PlusPayButtonDiagnostic
import com.yandex.plus.home.analytics.payment.PlusPaymentStat
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter
import com.yandex.plus.home.analytics.evgen.AnalyticsGlobalParamsProvider
import com.yandex.plus.home.analytics.evgen.EvgenAnalytics
import com.yandex.plus.home.analytics.evgen.EvgenDiagnostic

/** Statistics of the pay button, of the product or the tarifficator flow, with the account's partner. */
class PayButtonStat(val analytics: EvgenAnalytics, val isTarifficator: Boolean, val getPartnerInfo: () -> String?)

/** Statistics of the sign-in that a payment asks for. */
class PayAuthorizationStat(val analytics: EvgenAnalytics, val isTarifficator: Boolean)

/** Statistics of the payments started from a page. */
class PaymentFlowStat(private val analytics: EvgenAnalytics, private val isTarifficator: Boolean) :
    paymentstat.PaymentFlowStat {

    /**
     * Start is built directly rather than through track. It sends the ids of the offer's purchase
     * options as a list, and a null message goes out as an empty string.
     */
    override fun reportPurchaseStart(
        origin: String,
        buttonType: PlusPaymentStat.ButtonType,
        offer: PlusPaySdkAdapter.ProductOffer,
        place: String,
        message: String?,
        source: PlusPaymentStat.Source,
        purchaseContext: String,
        trace: PaymentTrace,
    ) = analytics.trackEvent(
        "PlusHome.PaymentFlow.Start",
        mapOf(
            "tarifficator" to isTarifficator, "origin" to origin, "button_type" to buttonType.name, "options" to offer.purchaseOptions.map { it.getId() },
            "place" to place, "message" to message.orEmpty(), "source" to source.name, "context" to purchaseContext,
        ),
    )

    /**
     * Success adds close_on_success, under the event name PlusHome.PaymentFlow.Success.
     */
    override fun reportPurchaseSuccess(
        source: PlusPaymentStat.Source,
        purchaseInitialState: PlusPaymentStat.PurchaseType,
        buttonType: PlusPaymentStat.ButtonType,
        targetId: String?,
        target: List<String>,
        closeOnSuccess: Boolean
    ) = track("Success", source, purchaseInitialState, buttonType, targetId, target, "close_on_success" to closeOnSuccess)

    /**
     * Cancelled and Error below add the same has_selected_card key, so the two events are told
     * apart only by their names.
     */
    override fun reportPurchaseCancelled(
        source: PlusPaymentStat.Source,
        purchaseInitialState: PlusPaymentStat.PurchaseType,
        buttonType: PlusPaymentStat.ButtonType,
        targetId: String?,
        target: List<String>,
        hasSelectedCard: Boolean
    ) = track("Cancelled", source, purchaseInitialState, buttonType, targetId, target, "has_selected_card" to hasSelectedCard)

    override fun reportPurchaseError(
        source: PlusPaymentStat.Source,
        purchaseInitialState: PlusPaymentStat.PurchaseType,
        buttonType: PlusPaymentStat.ButtonType,
        targetId: String?,
        target: List<String>,
        hasSelectedCard: Boolean
    ) = track("Error", source, purchaseInitialState, buttonType, targetId, target, "has_selected_card" to hasSelectedCard)

    /**
     * Builds the event name from outcome, so "Error" gives PlusHome.PaymentFlow.Error. Enums go in
     * the map as their name, a null targetId as "", target as the list itself, and flag as one
     * more entry. Because mapOf keeps the last value for a repeated key, a flag whose key matched
     * an earlier one would replace that entry.
     */
    private fun track(
        outcome: String,
        source: PlusPaymentStat.Source,
        purchaseInitialState: PlusPaymentStat.PurchaseType,
        buttonType: PlusPaymentStat.ButtonType,
        targetId: String?,
        target: List<String>,
        flag: Pair<String, Boolean>,
    ) = analytics.trackEvent(
        "PlusHome.PaymentFlow.$outcome",
        mapOf(
            "tarifficator" to isTarifficator,
            "source" to source.name,
            "purchase_type" to purchaseInitialState.name,
            "button_type" to buttonType.name,
            "target_id" to targetId.orEmpty(),
            "target" to target,
            flag,
        ),
    )
}

/** Diagnostics of the native pay button on one kind of web view. */
class PayButtonDiagnostic(val diagnostic: EvgenDiagnostic, val webViewType: EvgenDiagnostic.WebViewType) :
    PlusPayButtonDiagnostic

/** The pay button's analytics: errors go to the reporter that [getErrorReporter] gives. */
class PayButtonAnalytics(val getErrorReporter: () -> ErrorReporter, val globalParamsProvider: AnalyticsGlobalParamsProvider)
