/*
 * Builds a subscription upsale for a purchase option. The option's price, currency, intro and
 * trial terms and features become request parameters, and the repository is queried by the
 * option's id. The reply is kept only when it is a subscription upsale, and getSubscriptionUpsale
 * then copies it field by field into the public PlusPaySubscriptionUpsale model. Repository
 * failures, timeouts included, are rethrown as pay exceptions, while other coroutine cancellations
 * pass through unchanged.
 */
package com.yandex.plus.pay.internal.feature.upsale

import com.yandex.plus.core.data.upsale.Upsale
import com.yandex.plus.pay.api.model.PlusPayOffers
import com.yandex.plus.pay.api.model.PlusPaySubscriptionUpsale
import com.yandex.plus.pay.internal.log.PayCoreLogTag
import errors.toPayException
import interactor.UpsaleInteractor
import kotlinx.coroutines.TimeoutCancellationException
import logging.PayLogger
import params.UpsaleParams
import periods.format
import repository.UpsaleRepository
import kotlin.coroutines.cancellation.CancellationException

internal class DefaultUpsaleInteractor(
    private val logger: PayLogger,
    private val upsaleRepository: UpsaleRepository,
) : UpsaleInteractor {

    /**
     * Returns null whenever the fetch yields no subscription upsale. A null titles list becomes an
     * empty list, and every other template field is copied as it is.
     */
    override suspend fun getSubscriptionUpsale(
        purchaseOption: PlusPayOffers.PlusPayOffer.PurchaseOption,
    ): PlusPaySubscriptionUpsale? {
        val subscriptionUpsale = fetchSubscriptionUpsale(purchaseOption)
        if (subscriptionUpsale != null) {
            return PlusPaySubscriptionUpsale(
                productId = subscriptionUpsale.productId,
                target = subscriptionUpsale.target,
                template = PlusPaySubscriptionUpsale.Template(
                    imageTag = subscriptionUpsale.template.imageTag,
                    titles = subscriptionUpsale.template.titles.orEmpty(),
                    subtitle = subscriptionUpsale.template.subtitle,
                    description = subscriptionUpsale.template.description,
                    priceAmount = subscriptionUpsale.template.priceAmount,
                    textColor = subscriptionUpsale.template.textColor,
                    backgroundColor = subscriptionUpsale.template.backgroundColor,
                    logoImage = subscriptionUpsale.template.logoImage,
                    backgroundImage = subscriptionUpsale.template.backgroundImage,
                    iconImage = subscriptionUpsale.template.iconImage,
                )
            )
        } else {
            return null
        }
    }

    /**
     * Throws the converted pay exception on a repository failure instead of returning null. Null
     * means the repository gave nothing or an upsale that is not a subscription.
     */
    suspend fun fetchSubscriptionUpsale(
        purchaseOption: PlusPayOffers.PlusPayOffer.PurchaseOption
    ): Upsale.Subscription? {
        logger.d(PayCoreLogTag.UPSALE, "Start fetching subscription upsale")
        // Timeouts are reported as failures, any other cancellation is propagated
        val upsaleResult = try {
            Result.success(
                upsaleRepository.fetchUpsale(
                    entityId = purchaseOption.id,
                    params = createUpsaleParams(purchaseOption),
                )
            )
        } catch (e: TimeoutCancellationException) {
            // This clause must stay ahead of the CancellationException one:
            // TimeoutCancellationException is a subclass of it and would otherwise be rethrown as
            // a plain cancellation.
            Result.failure(e)
        } catch (e: CancellationException) {
            // Rethrowing keeps cancellation of the calling coroutine working instead of turning it
            // into a pay exception.
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
        val upsale = upsaleResult.getOrElse { throw it.toPayException() }
        return when (upsale) {
            is Upsale.Subscription -> upsale.also { subscriptionUpsale ->
                logger.d(
                    PayCoreLogTag.UPSALE,
                    "Subscription upsale is loaded: productId = ${subscriptionUpsale.productId}",
                )
            }
            null -> {
                logger.d(PayCoreLogTag.UPSALE, "Upsale is null")
                null
            }
            else -> {
                // Any other Upsale subtype is dropped, so callers treat it the same as no upsale.
                logger.d(PayCoreLogTag.UPSALE, "Upsale is not subscription upsale")
                null
            }
        }
    }

    /**
     * Intro period, intro amount and trial period are passed as null when the option lacks them.
     * Price values are converted to Double, and periods are formatted before sending.
     */
    fun createUpsaleParams(purchaseOption: PlusPayOffers.PlusPayOffer.PurchaseOption): UpsaleParams {
        return UpsaleParams(
            characterCode = purchaseOption.price.currencyCode,
            features = purchaseOption.meta.features,
            introPeriod = purchaseOption.meta.introPeriodDuration?.format(),
            introAmount = purchaseOption.introPrice?.value?.toDouble(),
            amount = purchaseOption.price.value.toDouble(),
            trialPeriod = purchaseOption.meta.trialPeriodDuration?.format(),
        )
    }
}
