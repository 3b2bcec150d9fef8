/*
 * Loads the composite upsale for the offer selected in the current flow context, within one
 * second, and caches it for synchronous reads through getCachedUpsale.
 */
package com.yandex.plus.pay.ui.core.internal.tarifficator.data.upsale

import com.yandex.plus.pay.PlusPay
import com.yandex.plus.pay.api.model.PlusPayCompositeUpsale
import com.yandex.plus.pay.ui.core.internal.log.PayUILogTag
import flowcontext.FlowContextRepository
import upsale.UpsaleRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import com.yandex.plus.core.analytics.logging.Logger

internal class UpsaleRepositoryImpl(
    private val flowContextRepository: FlowContextRepository,
    private val plusPay: PlusPay,
    private val logger: Logger,
) : UpsaleRepository {

    /**
     * Volatile so that a value written by updateUpsale is seen by getCachedUpsale on another
     * thread.
     */
    @Volatile
    private var cachedUpsale: PlusPayCompositeUpsale? = null

    override suspend fun updateUpsale() {
        val context = flowContextRepository.getContext()

        // A timeout counts as a failure; any other cancellation is rethrown.
        val upsaleRequest: Result<PlusPayCompositeUpsale> = try {
            Result.success(
                withTimeout(1000L) {
                    plusPay.upsaleRepository().fetchUpsale(context.offers.selectedOffer)
                }
            )
        } catch (e: TimeoutCancellationException) {
            Result.failure(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }

        upsaleRequest.onFailure {
            logger.error(PayUILogTag.TARIFFICATOR, "Upsale.Loading.Error", it)
        }

        // A failed or timed-out fetch sets the cache to null instead of keeping the previous
        // upsale.
        cachedUpsale = upsaleRequest.getOrNull()
    }

    override fun getCachedUpsale(): PlusPayCompositeUpsale? {
        return cachedUpsale
    }
}
