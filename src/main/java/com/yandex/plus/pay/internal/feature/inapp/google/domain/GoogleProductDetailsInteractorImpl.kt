/*
 * Fetches subscription details for the given ids from the billing facade. On Success it returns
 * the list as is. On Error it throws GoogleGetProductDetailsException carrying the billing error.
 */
package com.yandex.plus.pay.internal.feature.inapp.google.domain

import com.yandex.plus.pay.api.google.getSubscriptionDetailsList
import com.yandex.plus.pay.api.google.model.GoogleProductDetails
import billing.BillingFacade
import billingresult.ProductDetailsResult
import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.pay.internal.feature.inapp.google.domain.GoogleProductDetailsInteractor

internal class GoogleProductDetailsInteractorImpl(
    private val billingFacade: BillingFacade
) : GoogleProductDetailsInteractor {

    override suspend fun getSubscriptionDetailsList(list: List<String>, trace: PaymentTrace): List<GoogleProductDetails.Subscription> {
        val result = billingFacade.getSubscriptionDetailsList(list, trace)
        if (result is ProductDetailsResult.Success) {
            return result.value
        }
        if (result is ProductDetailsResult.Error) {
            throw GoogleGetProductDetailsException(result.error)
        }
        // Reached only when the result is neither Success nor Error.
        throw NoWhenBranchMatchedException()
    }
}
