/*
 * Loads purchase offers for a target from the repository and narrows them to purchase options the
 * client can handle. getInternalOffers retries the repository call, then hands the result to
 * prepareOffers, which keeps only Yandex and Google Play options. If the only options are Google
 * Play options and the platform service is not available, prepareOffers fetches a derived fallback
 * target by calling getInternalOffers again. Otherwise mergeOffers puts Google Play prices from
 * billing product details onto the matching options. Each stage records an operation on the shared
 * PaymentTrace, so the trace shows the offer list before and after each step.
 */
package com.yandex.plus.pay.internal.feature.offers

import com.yandex.plus.home.common.utils.retryWithTimeout
import com.yandex.plus.pay.api.analytics.PlusPayAnalyticsParams
import com.yandex.plus.pay.api.exception.PlusPayParseException
import com.yandex.plus.pay.api.google.getSubscriptionDetailsList
import com.yandex.plus.pay.api.google.model.GoogleProductDetails.Subscription
import com.yandex.plus.pay.api.model.PlusPayOffers
import com.yandex.plus.pay.api.model.PlusPayOffers.PlusPayOffer
import com.yandex.plus.pay.api.model.VendorType
import com.yandex.plus.pay.internal.log.PayCoreLogTag
import com.yandex.plus.pay.internal.feature.offers.OffersOperation.GetFallbackOffers
import com.yandex.plus.pay.internal.feature.offers.OffersOperation.GetInternalOffers
import com.yandex.plus.pay.internal.feature.offers.OffersOperation.GetOffers
import com.yandex.plus.pay.internal.feature.offers.OffersOperation.GetOffersError
import com.yandex.plus.pay.internal.feature.offers.OffersOperation.GetSupportedOffers
import com.yandex.plus.pay.internal.feature.offers.OffersOperation.MergeOffers
import analytics.InternalAnalytics
import com.yandex.plus.pay.api.google.BillingError
import billing.BillingFacade
import com.yandex.plus.pay.common.internal.google.GooglePlayDiagnostic
import errors.PayErrorReason
import com.yandex.plus.core.analytics.logging.Logger
import offers.GoogleSubscriptionOffersInteractor
import offersapi.OffersInteractor
import offersapi.OffersRepository
import com.yandex.plus.core.paytrace.PaymentTrace
import platform.PlatformServiceInteractor
import billingresult.ProductDetailsResult
import java.math.BigDecimal
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * Implements OffersInteractor by combining the offers repository, Google Play billing details and
 * platform availability. It keeps no state of its own between calls.
 */
internal class DefaultOffersInteractor(
    val platformServiceInteractor: PlatformServiceInteractor,
    val offersRepository: OffersRepository,
    val billingFacade: BillingFacade,
    val googleSubscriptionOffersInteractor: GoogleSubscriptionOffersInteractor,
    val logger: Logger,
    val internalAnalytics: InternalAnalytics,
    val googlePlayDiagnostic: GooglePlayDiagnostic,
) : OffersInteractor {

    /**
     * Public entry point, which always starts with the requested target and not the fallback one.
     */
    override suspend fun getOffers(
        target: String,
        analyticsParams: PlusPayAnalyticsParams,
        filterProductIds: List<String>,
        forceUpdate: Boolean,
        trace: PaymentTrace
    ): PlusPayOffers {
        logger.debug(PayCoreLogTag.OFFERS, "Start getting offers")
        return getInternalOffers(
            productTarget = target,
            analyticsParams = analyticsParams,
            filterProductIds = filterProductIds,
            forceUpdate = forceUpdate,
            isFallbackTarget = false,
            paymentTrace = trace
        )
    }

    /**
     * Fetches, filters and merges offers for one target, then tracks the final result in
     * analytics. When it is called again for a fallback target, isFallbackTarget is true, so
     * prepareOffers cannot start another fallback and the recursion stops at one level.
     */
    suspend fun getInternalOffers(
        productTarget: String,
        analyticsParams: PlusPayAnalyticsParams,
        filterProductIds: List<String>,
        forceUpdate: Boolean,
        isFallbackTarget: Boolean,
        paymentTrace: PaymentTrace
    ): PlusPayOffers {
        val offers = try {
            retryWithTimeout(
                15,
                5000L,
                5000L,
                1.0,
                {
                    // Runs on each failed attempt and only logs it; the retry helper decides
                    // whether to try again.
                    logger.debug(PayCoreLogTag.OFFERS, "Error when receiving offers. Error=$it")
                }
            ) {
                offersRepository.getOffers(productTarget, filterProductIds, forceUpdate, isFallbackTarget)
            }
        } catch (e: TimeoutCancellationException) {
            paymentTrace.addOperation(GetOffersError(e))
            throw e
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            paymentTrace.addOperation(GetOffersError(e))
            throw e
        }
        paymentTrace.addOperation(
            GetOffers(
                productTarget,
                filterProductIds,
                isFallbackTarget,
                offers.offers,
                offers.operatorOffers
            )
        )
        // The lambda is the fallback loader that prepareOffers calls with the derived target; it
        // reuses the same analytics params, filter and trace.
        return prepareOffers(offers, productTarget, isFallbackTarget, paymentTrace) {
            getInternalOffers(
                it,
                analyticsParams,
                filterProductIds,
                forceUpdate,
                true,
                paymentTrace
            )
        }.also {
            // Records the raw repository lists next to the final ones. The final target may be the
            // fallback target and not the requested one.
            paymentTrace.addOperation(
                GetInternalOffers(
                    offers.offers,
                    offers.operatorOffers,
                    it.target,
                    it.offers,
                    it.operatorOffers
                )
            )
            internalAnalytics.trackOffers(it, analyticsParams)
        }
    }

    /**
     * Filters offers to supported vendors, then either switches to a fallback target or merges
     * Google Play details. The result's target and isFallbackTarget are the values passed in,
     * except when the fallback result is returned as is.
     */
    suspend fun prepareOffers(
        offers: PlusPayOffers,
        target: String,
        isFallbackTarget: Boolean,
        trace: PaymentTrace,
        getFallbackOffers: suspend (target: String) -> PlusPayOffers,
    ): PlusPayOffers {
        // Removes options whose vendor is not in supportedVendors, and drops any offer left with
        // no options. operatorOffers are not filtered.
        val supportedOffers = offers.copy(
            offers = offers.offers.mapNotNull { offer ->
                val filteredOptions =
                    offer.purchaseOptions.filter { supportedVendors.contains(it.vendor) }
                if (filteredOptions.isNotEmpty()) offer.copy(purchaseOptions = filteredOptions) else null
            }
        )
        trace.addOperation(
            GetSupportedOffers(
                offers.offers, supportedOffers.offers
            )
        )
        val nativeVendorProducts = supportedOffers.offers.flatMap { offer ->
            offer.purchaseOptions.filter { it.vendor == VendorType.YANDEX }
        }.map { it.id }

        val googlePlayVendorProducts = supportedOffers.offers.flatMap { offer ->
            offer.purchaseOptions.filter { it.vendor == VendorType.GOOGLE_PLAY }
        }.map { it.id }

        logger.debug(PayCoreLogTag.OFFERS, "Native products=$nativeVendorProducts")
        logger.debug(PayCoreLogTag.OFFERS, "In-app products=$googlePlayVendorProducts")

        // Fallback is used only on the first pass, when no Yandex option exists, at least one
        // Google Play option exists, and the platform service reports itself unavailable. A mix of
        // Yandex and Google Play options never falls back.
        if (
            !isFallbackTarget &&
            nativeVendorProducts.isEmpty() &&
            googlePlayVendorProducts.isNotEmpty() &&
            !platformServiceInteractor.isAvailable()
        ) {
            logger.debug(PayCoreLogTag.OFFERS, "Start getting fallback offers")
            // For example, target "premium" becomes "premium-nogp-fallback".
            val fallbackTarget = "$target-nogp-fallback"
            val fallbackOffers = getFallbackOffers(fallbackTarget)
            trace.addOperation(
                GetFallbackOffers(
                    fallbackTarget,
                    fallbackOffers.offers
                )
            )
            return fallbackOffers
        } else {
            // Also reached when there are no Google Play products; mergeOffers then returns the
            // offers unchanged.
            val mergeOffersResult =
                mergeOffers(supportedOffers.offers, googlePlayVendorProducts, trace)

            trace.addOperation(
                MergeOffers(
                    supportedOffers.offers,
                    googlePlayVendorProducts,
                    mergeOffersResult.offers,
                    mergeOffersResult.inAppOffersRemoved
                )
            )

            // offersBatchId comes from the unfiltered repository result, and operatorOffers come
            // through vendor filtering unchanged.
            return PlusPayOffers(
                offers = mergeOffersResult.offers,
                operatorOffers = supportedOffers.operatorOffers,
                offersBatchId = offers.offersBatchId,
                target = target,
                isFallbackTarget = isFallbackTarget,
                inAppOffersRemoved = mergeOffersResult.inAppOffersRemoved
            )
        }
    }

    /**
     * Looks up billing details for the Google Play product ids and rewrites Google Play options
     * from them. inAppOffersRemoved is true when no Google Play option survives.
     */
    suspend fun mergeOffers(
        offers: List<PlusPayOffer>,
        googlePlayVendorProducts: List<String>,
        paymentTrace: PaymentTrace
    ): MergeOffersResult {
        // Skips the billing request entirely when there is nothing to look up.
        if (googlePlayVendorProducts.isEmpty()) {
            return MergeOffersResult(offers, false)
        }
        val detailsResult =
            billingFacade.getSubscriptionDetailsList(googlePlayVendorProducts, paymentTrace)
        return when (detailsResult) {
            is ProductDetailsResult.Success -> {
                val subsProductDetailsList = detailsResult.value
                logger.debug(
                    PayCoreLogTag.OFFERS,
                    "Success google product details list. Products=${subsProductDetailsList.map { it.productId }}"
                )
                val googleProductsOffers =
                    mapGooglePlayOffers(offers, subsProductDetailsList)

                // Even with a successful lookup, every Google Play option can be dropped if none
                // of its ids has usable details.
                val hasGpOptions = googleProductsOffers.any { offer ->
                    offer.purchaseOptions.any { it.vendor == VendorType.GOOGLE_PLAY }
                }
                MergeOffersResult(
                    offers = googleProductsOffers,
                    inAppOffersRemoved = !hasGpOptions
                )
            }

            is ProductDetailsResult.Error -> {
                val error = detailsResult.error
                logger.error(
                    PayCoreLogTag.OFFERS,
                    "Error google product details list. Message=${(error as? BillingError.ResponseError)?.response?.debugMessage}"
                )
                // Mapping against an empty details list drops every Google Play option, so offers
                // that had only Google Play options disappear.
                MergeOffersResult(
                    offers = mapGooglePlayOffers(offers, emptyList()),
                    inAppOffersRemoved = true
                )
            }
        }
    }

    /**
     * Matches each Google Play option to the subscription details with the same product id.
     * Options of other vendors pass through unchanged.
     */
    fun mapGooglePlayOffers(
        offers: List<PlusPayOffer>,
        subsProductDetailsList: List<Subscription>
    ): List<PlusPayOffer> {
        val subsProductDetailsPlatformProductIds = subsProductDetailsList.map { it.productId }
        val googlePlayProductIds = offers.flatMap { offer ->
            offer.purchaseOptions
        }.filter { purchaseOptions ->
            purchaseOptions.vendor == VendorType.GOOGLE_PLAY
        }.map {
            it.id
        }

        // The currency is taken from the first phase of the first offer of the first subscription
        // and lowercased. It is null if any of these is missing, including when the details list
        // is empty.
        val currency = subsProductDetailsList.firstOrNull()?.offers?.firstOrNull()?.phases?.firstOrNull()?.priceCurrencyCode?.lowercase(
            Locale.ROOT)

        (googlePlayProductIds - subsProductDetailsPlatformProductIds.toSet())
            .takeIf { it.isNotEmpty() }
            ?.let { googlePlayDiagnostic.reportUnknownProducts(currency, it) }

        return offers.mapNotNull { offer ->
            val purchaseOptions = offer.purchaseOptions.mapNotNull purchaseOptions@{ purchaseOption ->
                if (purchaseOption.vendor == VendorType.GOOGLE_PLAY) {
                    val subscription = subsProductDetailsList.find { it.productId == purchaseOption.id }
                    if (subscription != null) {
                        // An option whose subscription has no default offer is dropped. A default
                        // offer without a phase keeps the option with its repository price.
                        val defaultOffer = googleSubscriptionOffersInteractor.getOffer(subscription)
                        if (defaultOffer != null) {
                            googleSubscriptionOffersInteractor.getPhase(defaultOffer)
                                ?.let {
                                    purchaseOption.copy(
                                        price = PlusPayOffer.PurchaseOption.Price(
                                            value = try {
                                                // Converts micro-units to currency units; for
                                                // example, 12990000 micros becomes 12.99. A parse
                                                // failure is rethrown as PlusPayParseException.
                                                BigDecimal(it.priceAmountMicros).divide(BigDecimal(1000000))
                                            } catch (e: NumberFormatException) {
                                                throw PlusPayParseException(
                                                    PayErrorReason.Unexpected(
                                                        Exception("Cannot parse ${it.priceAmountMicros} to BigDecimal")
                                                    )
                                                )
                                            },
                                            currencyCode = it.priceCurrencyCode
                                        )
                                    )
                                }
                                ?: purchaseOption
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                } else purchaseOption
            }
            // Offers left with no options after mapping are removed from the list.
            if (purchaseOptions.isNotEmpty()) offer.copy(purchaseOptions = purchaseOptions) else null
        }
    }

    /**
     * Result of mergeOffers. inAppOffersRemoved tells the caller that no Google Play option is
     * left in offers.
     */
    data class MergeOffersResult(
        val offers: List<PlusPayOffer>,
        val inAppOffersRemoved: Boolean
    )

    companion object {
        @JvmField
        val supportedVendors: Set<VendorType> =
            setOf(VendorType.YANDEX, VendorType.GOOGLE_PLAY)
    }
}
