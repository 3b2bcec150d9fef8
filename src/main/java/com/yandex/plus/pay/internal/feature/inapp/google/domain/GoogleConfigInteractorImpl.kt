/*
 * Decides whether native Google Play payment is allowed by checking the billing country reported
 * by the billing facade against a provided set of allowed countries. getGoogleBillingConfig logs a
 * start record to the trace, switches to the default dispatcher, and fetches the config through
 * getBillingConfig. It then normalizes both sides, logs the outcome and returns it. Billing errors
 * surface as exceptions, while a null config yields null.
 */
package com.yandex.plus.pay.internal.feature.inapp.google.domain

import com.yandex.plus.pay.api.exception.PlusPayException
import com.yandex.plus.pay.api.exception.PlusPayStoreException
import com.yandex.plus.pay.api.google.model.GoogleBillingConfig
import com.yandex.plus.pay.api.model.PlusPayGoogleBillingConfig
import com.yandex.plus.pay.internal.feature.inapp.google.domain.GetGoogleBillingConfigOperation.GetGoogleBillingConfigCall
import com.yandex.plus.pay.internal.feature.inapp.google.domain.GetGoogleBillingConfigOperation.GoogleConfigReceived
import com.yandex.plus.pay.api.google.BillingError
import billing.BillingFacade
import billingresult.ProductDetailsResult
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import com.yandex.plus.core.paytrace.PaymentTrace
import interactor.GoogleConfigInteractor

internal class GoogleConfigInteractorImpl(
    private val billingFacade: BillingFacade,
    private val defaultDispatcher: CoroutineDispatcher,
    private val allowedCountriesProvider: () -> Set<String>,
) : GoogleConfigInteractor {

    @Throws(PlusPayException::class, PlusPayStoreException::class)
    override suspend fun getGoogleBillingConfig(
        trace: PaymentTrace,
    ): PlusPayGoogleBillingConfig? {

        // The start record is added before switching dispatchers, so it is logged even when
        // fetching throws or returns null.
        trace.addOperation(GetGoogleBillingConfigCall)

        return withContext(defaultDispatcher) {
            // A null config ends the block early, so no received record is logged in that case.
            val googleBillingConfig = getBillingConfig(trace) ?: return@withContext null
            // Country codes are compared trimmed and upper-cased
            val googleCountry = googleBillingConfig.country
                .trim()
                .uppercase()

            // The provider is called on every request, so the allowed set is read fresh each time.
            // Normalizing it the same way lets a provided " ru " become "RU" and match a country
            // reported as "ru".
            val nativePaymentAllowedInCountries = allowedCountriesProvider()
                .mapTo(hashSetOf()) {
                    it.trim()
                        .uppercase()
                }

            val isNativePaymentAllowed = nativePaymentAllowedInCountries.contains(googleCountry)

            trace.addOperation(
                GoogleConfigReceived(
                    googleCountry = googleCountry,
                    nativePaymentAllowedInCountries = nativePaymentAllowedInCountries,
                    isNativePaymentAllowed = isNativePaymentAllowed,
                )
            )

            PlusPayGoogleBillingConfig(
                googleCountry = googleCountry,
                isNativePaymentAllowed = isNativePaymentAllowed,
            )
        }
    }

    private suspend fun getBillingConfig(
        trace: PaymentTrace,
    ): GoogleBillingConfig? {
        // Success unwraps the config, which may be null, and any Error is thrown. Store errors
        // become a PlusPayStoreException carrying the response code and debug message, and other
        // errors become a generic PlusPayException.
        return when (val result = billingFacade.getBillingConfig(trace)) {
            is ProductDetailsResult.Success -> result.value
            is ProductDetailsResult.Error -> {
                when (val error = result.error) {
                    is BillingError.Store -> throw PlusPayStoreException(
                        error.billingResult.responseCode.code,
                        error.billingResult.debugMessage,
                    )
                    else -> throw PlusPayException("Got unexpected Google Play billing error: ${error.message}")
                }
            }
        }
    }
}
