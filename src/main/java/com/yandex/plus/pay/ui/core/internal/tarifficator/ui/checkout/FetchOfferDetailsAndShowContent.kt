/*
 * Loads the details of the purchase's offer and turns them into the checkout screen's content. The
 * state is set to Loading first, and the fetched details are written into the context holder. A
 * null result shows the error screen. Otherwise the code builds the offer items, an optional
 * "payment via" block, the title and button strings, the legal text and the payment texts. The
 * finished content is stored in lastContent, which handlePaymentEvent reads to restore this screen
 * after a cancelled payment.
 */
package com.yandex.plus.pay.ui.core.internal.tarifficator.ui.checkout

import checkoutmodel.CheckoutContent
import checkoutmodel.CheckoutState
import com.google.android.play.core.assetpacks.v0
import com.yandex.plus.core.data.common.PlusThemedImage
import com.yandex.plus.pay.ui.core.internal.utils.toTemplateString
import contextupdate.setOfferDetails
import offers.getOfferCurrency
import ru.yandex.mobile.gasstations.R

internal suspend fun CheckoutViewModel.fetchOfferDetailsAndShowContent() {
    this.state.value = CheckoutState.Loading
    val trace = this.contextHolder.context
    val offer = trace.purchase.offer
    val details = this.offerDetailsInteractor.getOfferDetails(offer, false, trace.trace)
    // This runs before the null check, so a null result is written into the context too.
    setOfferDetails(this.contextHolder, details)
    if (details == null) {
        this.errorNavigator.showError()
        return
    } else {
        val mapper = this.contentMapper
        val items = ArrayList<CheckoutContent.OfferItem>()
        val tariffDetails = details.tariffDetails
        // When present, the tariff item always comes first, and one item per option follows in the
        // list's own order.
        if (tariffDetails != null) {
            items.add(
                CheckoutContent.OfferItem(
                    PlusThemedImage(tariffDetails.lightImageUrl, tariffDetails.darkImageUrl),
                    tariffDetails.title, tariffDetails.text, tariffDetails.additionText
                )
            )
        }
        for (optionDetails in details.optionOffersDetails) {
            items.add(
                CheckoutContent.OfferItem(
                    PlusThemedImage(optionDetails.lightImageUrl, optionDetails.darkImageUrl),
                    optionDetails.title, optionDetails.text, optionDetails.additionText
                )
            )
        }
        // The "payment via" block is shown only for rouble offers
        val paymentVia = if (getOfferCurrency(offer) == "RUB") {
            // The logo attribute is chosen by a check on the mapper's current locale: the ru logo
            // when it returns true, the en logo otherwise.
            CheckoutContent.PaymentVia(
                if (v0.V(mapper.localeProvider.getLocale())) R.attr.pay_sdk_pay_logo_ru else R.attr.pay_sdk_pay_logo_en,
                mapper.strings.get(R.string.PlusPay_Checkout_YPay_PaymentVia)
            )
        } else {
            null
        }
        val title = mapper.strings.get(R.string.PlusPay_Checkout_Title)
        val firstPaymentText = details.paymentText.firstPaymentText
        val nextPaymentText = details.paymentText.nextPaymentText
        val legalInfo = details.legalInfo
        // legalText stays null when the details carry no legal info.
        val legalText = legalInfo?.toTemplateString()
        val buttonTitle = mapper.strings.get(R.string.PlusPay_Checkout_PurchaseButton_Title)
        val content = CheckoutContent(title, items, legalText, firstPaymentText, nextPaymentText, paymentVia, buttonTitle)
        // handlePaymentEvent uses this cached value on Cancelled. It remains null if this function
        // never reaches this line.
        this.lastContent = content
        this.state.value = CheckoutState.Content(content)
    }
}
