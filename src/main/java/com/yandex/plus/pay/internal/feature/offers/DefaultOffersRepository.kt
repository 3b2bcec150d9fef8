/*
 * Serves subscription offers for a product target, keeping mapped results in a small in-memory
 * cache keyed by account, target, product filter and locale language. getOffers builds the key and
 * holds a mutex for the whole lookup. On a cache hit it returns at once. Otherwise loadOffers
 * fetches the billing response on the IO dispatcher, reports parse errors and empty results to the
 * diagnostic, and maps the DTOs into the public model. The result is then stored under the same
 * key, and resetCache clears every entry under the same mutex.
 */
package com.yandex.plus.pay.internal.feature.offers

import com.yandex.plus.pay.api.model.PlusPayOffers
import com.yandex.plus.pay.api.model.VendorType
import com.yandex.plus.pay.internal.log.PayCoreLogTag
import com.yandex.plus.pay.internal.network.ExternalMediaBillingApi
import com.yandex.plus.pay.internal.network.dto.VendorTypeDto
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import com.yandex.plus.core.account.UserState
import androidx.collection.LruCache
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.pay.internal.network.parseNetworkResponse
import plusutils.PlusPurchaseState
import diagnostic.SubscriptionsApiDiagnostic
import offersapi.OffersRepository
import java.util.concurrent.TimeUnit

internal class DefaultOffersRepository(
    private val localeProvider: PlusPurchaseState,
    private val accountStateFlow: StateFlow<UserState>,
    private val logger: Logger,
    private val billingApi: ExternalMediaBillingApi,
    private val subscriptionsApiDiagnostic: SubscriptionsApiDiagnostic,
    private val ioDispatcher: CoroutineDispatcher,
) : OffersRepository {

    /**
     * Created on the first load that needs mapping, so a repository that only serves cached
     * results never builds one.
     */
    private val mapper = lazy {
        OffersMapper(logger)
    }

    /**
     * Makes the read-miss-load-put sequence atomic, which the cache's own per-call locking cannot
     * do across the suspending network call.
     */
    private val mutex = Mutex()

    /**
     * With LruCache's default entry size of 1, this holds five keys; storing a sixth distinct key
     * evicts the least recently used one.
     */
    private val offersCache = LruCache<OffersCacheKey, CacheEntry<PlusPayOffers>>(5)

    /**
     * Waits for any in-flight getOffers to finish, since both hold the same mutex.
     */
    override suspend fun resetCache() {
        mutex.withLock {
            // A size of -1 evicts every entry
            offersCache.trimToSize(-1)
        }
    }

    override suspend fun getOffers(
        productTarget: String,
        filterProductIds: List<String>,
        ignoreCache: Boolean,
        isRefresh: Boolean
    ): PlusPayOffers {
        // The lock is held across the network load, so concurrent callers run one at a time. A
        // second caller with the same key waits and can then be served from the entry the first
        // one stored.
        return mutex.withLock {
            // Equality is structural and order-sensitive for the list. For example, filters
            // ["a","b"] and ["b","a"] make two keys and two requests. A change of account or
            // locale language also misses earlier entries.
            val key = OffersCacheKey(
                puid = accountStateFlow.value.puidOrNull(),
                productTarget = productTarget,
                filterProductIds = filterProductIds,
                language = localeProvider.getLocale().language
            )
            // ignoreCache only skips the read. The freshly loaded result is still written back
            // below and replaces the old entry.
            val cached = if (ignoreCache) {
                null
            } else {
                // Entries are looked up with the one-hour limit from the companion object.
                ExpiringCache.get(offersCache, key, MAX_CACHE_TTL_MILLIS)
            }
            if (cached != null) {
                logger.log(PayCoreLogTag.OFFERS, "Get offers from cache")
                // Leaves the withLock lambda with the cached value, skipping the load branch.
                return@withLock cached
            } else {
                loadOffers(key, isRefresh).also { offers ->
                    ExpiringCache.put(offersCache, key, offers)
                }
            }
        }
    }

    private suspend fun loadOffers(key: OffersCacheKey, isRefresh: Boolean): PlusPayOffers {
        // Only the request and response parsing run on the IO dispatcher. Mapping continues in the
        // caller's context, still under the lock.
        val parsedNetworkResponse = withContext(ioDispatcher) {
            val networkResponse = billingApi.getOffers(
                productTarget = key.productTarget,
                filterProductIds = key.filterProductIds.joinToString(","),
                language = key.language
            )
            // Parse problems are passed to the diagnostic together with the product target, so
            // reports can be grouped by target.
            networkResponse.parseNetworkResponse { message, cause ->
                subscriptionsApiDiagnostic.reportError(message, key.productTarget, cause)
            }
        }
        val offersDto = parsedNetworkResponse.dto

        // Reported only when both lists are empty. The empty result is still mapped, returned and
        // cached like any other.
        if (offersDto.offers.isEmpty() && offersDto.operatorOffers.isEmpty()) {
            subscriptionsApiDiagnostic.reportEmptyOffers(parsedNetworkResponse.errorText, key.productTarget)
        }

        // Brings parsePeriod, parseImage and parseColor into scope for the calls below.
        return with(mapper.value) {
            PlusPayOffers(
                offers = offersDto.offers.map { dtoOffer ->
                    val offersBatchId = offersDto.offersBatchId
                    // Parsed here so that each purchase option's meta reuses the same period
                    // values.
                    val trialPeriod = dtoOffer.trialPeriodDuration?.let { mapper.value.parsePeriod(it) }
                    val introPeriod = dtoOffer.introPeriodDuration?.let { mapper.value.parsePeriod(it) }
                    // A missing list becomes an empty one, so the offer and every option meta
                    // always get a non-null list.
                    val licenceTextParts = dtoOffer.licenceTextParts.orEmpty().map { part ->
                        PlusPayOffers.PlusPayOffer.LicenceTextPart(part.text, part.url)
                    }

                    PlusPayOffers.PlusPayOffer(
                        title = dtoOffer.title,
                        description = dtoOffer.description,
                        introPeriodCount = dtoOffer.introPeriodCount,
                        commonPeriodDuration = parsePeriod(dtoOffer.commonPeriodDuration),
                        features = dtoOffer.features,
                        familySubscription = dtoOffer.familySubscription,
                        legalInfo = dtoOffer.legalInfo,
                        customViewPayload = dtoOffer.customViewPayload,
                        licenceTextParts = licenceTextParts,
                        trialPeriodDuration = dtoOffer.trialPeriodDuration?.let { parsePeriod(it) },
                        introPeriodDuration = dtoOffer.introPeriodDuration?.let { parsePeriod(it) },
                        purchaseOptions = dtoOffer.purchaseOptions.map { purchaseOption ->
                            PlusPayOffers.PlusPayOffer.PurchaseOption(
                                id = purchaseOption.offerId,
                                offerPositionId = purchaseOption.offerPositionId,
                                vendor = when (purchaseOption.vendor) {
                                    // Vendors outside these four map to UNKNOWN, and such options
                                    // are filtered out after mapping. An offer whose options are
                                    // all UNKNOWN is still kept, with an empty purchaseOptions
                                    // list.
                                    VendorTypeDto.APP_STORE -> {
                                        VendorType.APP_STORE
                                    }

                                    VendorTypeDto.GOOGLE_PLAY ->{
                                        VendorType.GOOGLE_PLAY
                                    }
                                    VendorTypeDto.MICROSOFT_STORE -> {
                                        VendorType.MICROSOFT_STORE
                                    }

                                    VendorTypeDto.YANDEX -> {
                                        VendorType.YANDEX
                                    }

                                    else -> {
                                        // Any DTO vendor value not matched above lands here and is
                                        // dropped by the filter that ends the purchaseOptions map.
                                        VendorType.UNKNOWN
                                    }
                                }
                                ,
                                preferred = purchaseOption.preferred,
                                price = purchaseOption.price.let { price ->
                                    PlusPayOffers.PlusPayOffer.PurchaseOption.Price(
                                        value = price.value,
                                        currencyCode = price.currency
                                    )
                                },
                                introPrice = purchaseOption.introPrice?.let { price ->
                                    PlusPayOffers.PlusPayOffer.PurchaseOption.Price(
                                        value = price.value,
                                        currencyCode = price.currency
                                    )
                                },
                                offerText = purchaseOption.offerText,
                                offerSubText = purchaseOption.offerAdditionalText,
                                offerDescription = dtoOffer.description,
                                meta = PlusPayOffers.PlusPayOffer.PurchaseOption.Meta(
                                    productTarget = key.productTarget,
                                    offersBatchId = offersBatchId,
                                    features = dtoOffer.features,
                                    trialPeriodDuration = trialPeriod,
                                    introPeriodDuration = introPeriod,
                                    licenceTextParts = licenceTextParts
                                )
                            )
                        }.filter { it.vendor != VendorType.UNKNOWN }
                    )
                },
                operatorOffers = offersDto.operatorOffers.map { dtoOperatorOffer ->
                    PlusPayOffers.PlusPayOperatorOffer(
                        id = dtoOperatorOffer.id,
                        title = dtoOperatorOffer.title,
                        subtitle = dtoOperatorOffer.subtitle,
                        offerPositionId = dtoOperatorOffer.offerPositionId,
                        offerText = dtoOperatorOffer.offerText,
                        offerSubText = dtoOperatorOffer.offerSubText,
                        details = dtoOperatorOffer.details,
                        paymentRegularity = dtoOperatorOffer.paymentRegularity,
                        features = dtoOperatorOffer.features,
                        styles = dtoOperatorOffer.styles?.let { dtoStyles ->
                            PlusPayOffers.OperatorOfferStyles(
                                logo = parseImage(dtoStyles.logo),
                                darkLogo = parseImage(dtoStyles.darkLogo),
                                textColor = dtoStyles.textColor?.let { parseColor(it) },
                                subtitleTextColor = dtoStyles.subtitleTextColor?.let { parseColor(it) },
                                separatorColor = dtoStyles.separatorColor?.let { parseColor(it) },
                                backgroundColor = dtoStyles.backgroundColor?.let { parseColor(it) },
                                actionButtonTitleColor = dtoStyles.actionButtonTitleColor?.let { parseColor(it) },
                                actionButtonStrokeColor = dtoStyles.actionButtonStrokeColor?.let { parseColor(it) },
                                actionButtonBackgroundColor = dtoStyles.actionButtonBackgroundColor?.let { parseColor(it) }
                            )
                        },
                        meta = PlusPayOffers.PlusPayOperatorOffer.Meta(
                            productTarget = key.productTarget,
                            offersBatchId = offersDto.offersBatchId
                        )
                    )
                },
                offersBatchId = offersDto.offersBatchId,
                target = key.productTarget,
                isFallbackTarget = isRefresh,
                inAppOffersRemoved = false
            )
        }
    }

    /**
     * Used only as the cache key, so every field takes part in equals and hashCode. A null puid is
     * a valid key of its own, shared by all calls made while it is null.
     */
    private data class OffersCacheKey(
        val puid: String?,
        val productTarget: String,
        val filterProductIds: List<String>,
        val language: String,
    )

    private companion object {

        private const val INITIAL_INDEX = 0
        /**
         * One hour, that is 3,600,000 ms, passed to every cache read.
         */
        private val MAX_CACHE_TTL_MILLIS = TimeUnit.HOURS.toMillis(1)
    }
}
