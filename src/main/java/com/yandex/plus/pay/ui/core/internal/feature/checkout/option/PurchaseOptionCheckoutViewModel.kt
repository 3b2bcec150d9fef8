/*
 * Runs a checkout screen for one purchase option and exposes a single state flow that shows the
 * offer content until a payment result arrives. The state is built from two mutable flows. While
 * the payment result is null, each user state that is fetched is mapped into Content. Once a
 * result is set, the screen switches to a PaymentResult state, and this class never resets it to
 * null. Construction reports that the screen opened and starts the user-state fetch, while
 * onStartPaymentClick and onCancel are what publish results.
 */
package com.yandex.plus.pay.ui.core.internal.feature.checkout.option

import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import checkout.PurchaseOptionCheckoutState
import checkout.PurchaseOptionCheckoutState.Content
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.model.PlusPayOffers.PlusPayOffer.PurchaseOption
import com.yandex.plus.pay.api.model.PlusPayOffers.PlusPayOffer.PurchaseOption.Price
import com.yandex.plus.pay.ui.core.api.config.PlusPayUIPaymentConfiguration
import com.yandex.plus.pay.ui.core.internal.analytics.PaymentAnalyticsTracker
import com.yandex.plus.pay.ui.core.internal.feature.payment.option.PaymentResultInternal
import com.yandex.plus.pay.ui.core.internal.utils.PaymentActivityResultManager
import common.PlusPayUserState
import common.StringProvider
import common.UserStateProvider
import java.math.BigDecimal
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import mapper.PaymentOptionMapper
import ru.yandex.mobile.gasstations.R
import template.TemplateString
import template.TemplateString.Arg

internal class PurchaseOptionCheckoutViewModel(
    private val option: PurchaseOption,
    private val sessionId: UUID,
    private val analyticsParams: PlusPayPaymentAnalyticsParams,
    private val paymentConfiguration: PlusPayUIPaymentConfiguration,
    private val paymentResultManager: PaymentActivityResultManager,
    private val userStateProvider: UserStateProvider,
    private val strings: StringProvider,
    private val payUIReporter: PaymentAnalyticsTracker
) : BaseViewModel() {

    /**
     * Set by onCancel or by a non-cancel payment result; once it is non-null, state stops
     * following additionalInfo.
     */
    private val _paymentResult = MutableStateFlow<PaymentResultInternal?>(null)
    /**
     * Stays null until fetchUserState returns, so the first Content carries no user info.
     */
    private val additionalInfo = MutableStateFlow<PlusPayUserState?>(null)

    // Joins the licence parts with a space where neither side has whitespace; links become {{n}} placeholders
    private val licenceText: TemplateString = option.meta.licenceTextParts
        .foldIndexed(
            initial = FoldedString()
        ) {
                // The separator check looks at the text built so far, so no extra space is added
                // when either side already has one. Example: "Terms" then " apply" gives "Terms
                // apply", and "Read" then a link part "terms" gives "Read {{0}}".
                index, acc, part ->
            acc.apply {
                // The first part never gets a leading space, and a part with null text counts as
                // not starting with whitespace.
                if (index != 0 && !builder.endsWith(' ') && !builder.endsWith('\n') && !builder.endsWith('\t') &&
                    part.text?.startsWith(' ') != true && part.text?.startsWith('\n') != true && part.text?.startsWith(
                        '\t'
                    ) != true
                ) {
                    builder.append(" ")
                }
                when (val url = part.url) {
                    null -> {
                        builder.append(part.text.orEmpty())
                    }

                    else -> {
                        // The counter only advances on link parts, so links are numbered {{0}},
                        // {{1}} in order no matter where they sit among the plain parts.
                        val name = "{{$urlIdx}}"
                        builder.append(name)
                        args[name] = Arg.Link(text = part.text.orEmpty(), url = url)
                        urlIdx++
                    }
                }
            }
        }
        .let { TemplateString(it.builder.toString(), it.args) }

    /**
     * flatMapLatest drops the additionalInfo mapping as soon as a result appears. The initial
     * value is computed eagerly during construction and reads licenceText, so licenceText must
     * stay declared above this property.
     */
    val state: StateFlow<PurchaseOptionCheckoutState> = _paymentResult
        .flatMapLatest { result ->
            when {
                result != null -> flowOf(PurchaseOptionCheckoutState.PaymentResult(result))
                else -> additionalInfo.mapLatest(::createCheckoutState)
            }
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, createCheckoutState(it = null))

    init {
        // Analytics is sent only when the vendor maps to a payment option, and a missing mode is
        // reported as "no_value".
        PaymentOptionMapper.paymentOption(option.vendor)?.let { paymentOption ->
            payUIReporter.analytics().checkoutScreenOpened(
                sessionId = PaymentOptionMapper.sessionIdText(sessionId),
                subscriptionId = option.id,
                offers = emptyList(),
                isMMapi = false,
                paymentOption = paymentOption,
                mode = paymentConfiguration.mode ?: "no_value"
            )
        }
        // The fetch runs in viewModelScope, so it is cancelled along with the view model.
        viewModelScope.launch {
            additionalInfo.value = userStateProvider.fetchUserState(useSilentAuth = false)
        }
    }

    private fun createCheckoutState(it: PlusPayUserState?): PurchaseOptionCheckoutState {
        // A trial shows zero in the option's currency; otherwise the intro price is used if
        // present, else the regular price.
        val displayedPrice = if (option.isTrial) {
            Price(
                value = BigDecimal.ZERO,
                currencyCode = option.price.currencyCode
            )
        } else {
            option.introPrice ?: option.price
        }

        // A value like 199.00 becomes "199", and 100.00 becomes "100" instead of the scientific
        // form that stripTrailingZeros alone would give.
        val valueText: String = displayedPrice.value.stripTrailingZeros().toPlainString()
        // Listed codes map to sign strings from resources, and any other code is shown as the raw
        // code text.
        val currencyText: String = buildString {
            append(
                value = when (val currencyCode = displayedPrice.currencyCode) {
                    "RUB" -> strings.get(R.string.pay_sdk_rub_sign)
                    "USD" -> strings.get(R.string.pay_sdk_usd_sign)
                    "AZN" -> strings.get(R.string.pay_sdk_azn_sign)
                    "AMD" -> strings.get(R.string.pay_sdk_amd_sign)
                    "UAH" -> strings.get(R.string.pay_sdk_uah_sign)
                    "KZT" -> strings.get(R.string.pay_sdk_kzt_sign)
                    "ILS" -> strings.get(R.string.pay_sdk_ils_sign)
                    "MDL" -> strings.get(R.string.pay_sdk_mdl_sign)
                    else -> currencyCode
                }
            )
        }
        // priceSuffix2 fills the "<price>" placeholder with the value, a space and the currency
        // text, for example "199" followed by the RUB sign string.
        return Content(
            title = strings.get(R.string.PlusPay_Checkout_Title),
            subTitle = option.offerDescription,
            promoText = option.offerText,
            purchaseDescription = option.offerSubText,
            licenceText = licenceText,
            priceSuffix2 = TemplateString(
                template = strings.get(R.string.PlusPay_Checkout_PurchaseButton_AdditionalText),
                args = mapOf("<price>" to Arg.Text(buildString {
                    append(valueText)
                    append(' ')
                    append(currencyText)
                }))
            ),
            purchaseButtonTitle = strings.get(R.string.PlusPay_Checkout_PurchaseButton_Title),
            additionalInfo = it?.let { state ->
                Content.UserInfo(
                    uid = state.userId,
                    hasPlus = state.hasPlus
                )
            }
        )
    }

    /**
     * Reports the cancellation first, then publishes Cancel, which replaces the content state.
     */
    fun onCancel() {
        PaymentOptionMapper.paymentOption(option.vendor)?.let { paymentOption ->
            payUIReporter.analytics().checkoutScreenCancelled(
                sessionId = PaymentOptionMapper.sessionIdText(sessionId),
                subscriptionId = option.id,
                offers = emptyList(),
                isMMapi = false,
                paymentOption = paymentOption,
                mode = paymentConfiguration.mode ?: "no_value"
            )
        }
        _paymentResult.value = PaymentResultInternal.Cancel(null, null)
    }

    /**
     * A Cancel from the payment flow is ignored so the user stays on the checkout screen; any
     * other result replaces the state.
     */
    fun onStartPaymentClick() {
        viewModelScope.launch {
            val result = paymentResultManager.awaitPaymentResult(
                purchaseOption = option,
                sessionId = sessionId,
                analyticsParams = analyticsParams,
                paymentConfiguration = paymentConfiguration
            )
            if (result !is PaymentResultInternal.Cancel) _paymentResult.value = result
        }
    }

    /**
     * Mutable accumulator for the licence fold; apply returns this same instance each step, so the
     * builder, link counter and argument map carry across all parts.
     */
    private class FoldedString {
        val builder: StringBuilder = StringBuilder()
        var urlIdx = 0
        val args = mutableMapOf<String, Arg>()
    }
}
