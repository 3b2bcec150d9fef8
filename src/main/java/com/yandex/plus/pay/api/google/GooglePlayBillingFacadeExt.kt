package com.yandex.plus.pay.api.google

import billing.BillingFacade
import billingresult.ProductDetailsResult
import com.yandex.plus.pay.api.google.model.GoogleProductDetails
import com.yandex.plus.pay.api.model.PlusPayInAppProductType
import com.yandex.plus.core.paytrace.PaymentTrace

// Keeps only subscription details from a successful lookup; errors pass through unchanged
@Suppress("unused")
internal suspend fun BillingFacade.getSubscriptionDetailsList(
    productIdList: List<String>,
    paymentTrace: PaymentTrace
): ProductDetailsResult<List<GoogleProductDetails.Subscription>> =
    when (val detailsResult: ProductDetailsResult<List<GoogleProductDetails>> =
        getProductDetailsList(
            productIdList,
            PlusPayInAppProductType.SUBSCRIPTION,
            paymentTrace
        )) {
        is ProductDetailsResult.Success ->
            ProductDetailsResult.Success(detailsResult.value.filterIsInstance<GoogleProductDetails.Subscription>())
        is ProductDetailsResult.Error -> detailsResult
    }
