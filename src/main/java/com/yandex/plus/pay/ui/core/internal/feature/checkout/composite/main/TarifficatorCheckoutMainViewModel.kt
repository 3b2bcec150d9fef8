/*
 * Builds the checkout screen state once, during construction, from the main screen's offer
 * details, agreements and payment parameters. It exposes that state as a StateFlow that logs each
 * emitted value at debug level under the checkout tag. Construction also reports the checkout as
 * shown to analytics. User actions go to the coordinator: the purchase button starts payment with
 * the screen's agreements and the payment trace, and back closes the flow.
 */
package com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.main

import androidx.lifecycle.viewModelScope

import com.yandex.plus.core.data.common.PlusThemedImage
import com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.TarifficatorCheckoutScreen
import com.yandex.plus.pay.ui.core.internal.log.PayUILogTag
import com.yandex.plus.pay.ui.core.internal.utils.toTemplateString

import base.BaseViewModel

import analytics.CheckoutAnalytics

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn

import com.yandex.plus.core.analytics.logging.Logger

import purchase.PlusPurchaseState

import ru.yandex.mobile.gasstations.R

import cards.CheckoutCard
import checkout.CheckoutState

import com.yandex.plus.core.paytrace.PaymentTrace

import strings.PaymentMethodStringsProvider

import checkout.TarifficatorCheckoutCoordinator


internal class TarifficatorCheckoutMainViewModel(
    private val strings: PaymentMethodStringsProvider,
    private val coordinator: TarifficatorCheckoutCoordinator,
    internal val analytics: CheckoutAnalytics,
    private val logger: Logger,
    private val trace: PaymentTrace,
    internal val mainScreen: TarifficatorCheckoutScreen.Main,
    internal val localeProvider: PlusPurchaseState
) : BaseViewModel() {

    /**
     * Source of the public state; any value written here reaches observers only after passing
     * through the logging step in init.
     */
    internal val mutableState: MutableStateFlow<CheckoutState>

    val state: StateFlow<CheckoutState>

    /**
     * The order matters: cards and agreement are computed before the state that uses them, and
     * mutableState must be assigned before state, which is derived from it.
     */
    init {
        // Cards follow a fixed order: the tariff card first, only when tariff details exist, then
        // one card per option offer in list order; for example, a tariff with two options gives
        // three cards, and no tariff with no options gives an empty list.
        val items = buildList {
            mainScreen.offerDetails.tariffDetails?.let { tariffDetails ->
                add(
                    CheckoutCard(
                        image = PlusThemedImage(
                            light = tariffDetails.lightImageUrl,
                            dark = tariffDetails.darkImageUrl
                        ),
                        title = tariffDetails.title,
                        subtitle = tariffDetails.text,
                        description = tariffDetails.additionText
                    )
                )
            }
            mainScreen.offerDetails.optionOffersDetails.forEach { optionDetails ->
                add(
                    CheckoutCard(
                        image = PlusThemedImage(
                            light = optionDetails.lightImageUrl,
                            dark = optionDetails.darkImageUrl
                        ),
                        title = optionDetails.title,
                        subtitle = optionDetails.text,
                        description = optionDetails.additionText
                    )
                )
            }
        }
        // Null when the screen has no agreements, so no agreement block is shown; the initial
        // checkbox value comes from isAgreementsChecked.
        val agreement = mainScreen.agreements?.let { agreements ->
            CheckoutState.Agreement(
                text = agreements.agreementText.toTemplateString(),
                checked = agreements.isAgreementsChecked
            )
        }
        // The pay logo uses the ru attribute only for the exact language code "ru" and the en
        // attribute for every other locale, while its visibility depends on currency, not locale.
        val state = CheckoutState(
            title = strings.get(R.string.PlusPay_Checkout_Title),
            cards = items,
            agreements = agreement,
            legals = mainScreen.offerDetails.legalInfo?.toTemplateString(),
            firstPaymentText = mainScreen.offerDetails.paymentText.firstPaymentText,
            nextPaymentText = mainScreen.offerDetails.paymentText.nextPaymentText,
            buttonText = strings.get(R.string.PlusPay_Checkout_PurchaseButton_Title),
            isPayLogoVisible = isRubCurrency(),
            payLogoDrawableRes = if (localeProvider.getLocale().language == "ru") R.attr.pay_sdk_pay_logo_ru else R.attr.pay_sdk_pay_logo_en,
        )

        mutableState = MutableStateFlow(state)
        // Eagerly starts collecting in viewModelScope right away, with the built state as the
        // initial value, so even the first value is logged; collection ends when the view model
        // scope is cancelled.
        this.state = mutableState.onEach {
            logger.debug(PayUILogTag.CHECKOUT, it.toString())
        }.stateIn(viewModelScope, SharingStarted.Eagerly, state)
        // Fires once per view model instance, at creation; payment type, agreement status and text
        // logic are reported as null when the screen lacks them.
        analytics.onCheckoutShown(
            sessionId = mainScreen.paymentParams.sessionId,
            offer = mainScreen.paymentParams.offer,
            paymentType = mainScreen.paymentType?.paymentMethod,
            agreementStatus = mainScreen.agreements?.defaultAgreementStatus,
            textLogic = mainScreen.agreements?.textLogic
        )
    }

    fun onCheckoutButtonClicked() = coordinator.startPayment(mainScreen.agreements, trace)

    fun onBackClicked() = coordinator.close()

    /**
     * The currency comes from the tariff offer's price, falling back to the first option offer
     * only when that is null; for example, no tariff and a first option priced in "RUB" gives
     * true, while no tariff and no options gives null and so false.
     */
    internal fun isRubCurrency(): Boolean {
        val offer = mainScreen.paymentParams.offer
        val currency = offer.tariffOffer?.commonPrice?.currency
            ?: offer.optionOffers.firstOrNull()?.commonPrice?.currency
        return currency == "RUB"
    }
}
