/*
 * Sends single offer analytics events to the DWH API without blocking the caller. sendEvent logs
 * the request, then launches a coroutine on the repository's own scope that wraps the event in a
 * one-item batch and posts it. Failures are logged and swallowed instead of reaching the caller.
 */
package com.yandex.plus.pay.internal.analytics.offers

import analytics.OffersAnalyticsRepository
import bouncer.BouncerStateSerializer
import com.yandex.plus.pay.internal.network.PlusPayDwhApiProvider
import com.yandex.plus.pay.internal.network.dto.DwhEventRequest
import com.yandex.plus.pay.internal.network.dto.DwhEventsRequest
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.core.analytics.logging.LogTag
import java.util.concurrent.CancellationException

internal class DefaultOffersAnalyticsRepository(
    private val apiProvider: PlusPayDwhApiProvider,
    private val logger: Logger,
    ioDispatcher: CoroutineDispatcher,
) : OffersAnalyticsRepository {
    /**
     * The scope lives as long as this repository and is never cancelled here, so launched sends
     * run independently of the caller's lifecycle.
     */
    private val scope = CoroutineScope(ioDispatcher + BouncerStateSerializer.createJob())

    override fun sendEvent(event: String, parameters: Map<String, Any>) {
        logger.debug(LogTag.Pay.ANALYTICS, "DefaultOffersAnalyticsRepository.sendEvent($event, $parameters)")
        scope.launch {
            try {
                val eventRequest = DwhEventRequest(event, parameters)
                val request = DwhEventsRequest(listOf(eventRequest))
                val api = apiProvider.getApi()
                api.sendEvent(request)
            } catch (e: TimeoutCancellationException) {
                // A timeout counts as a failed send; any other cancellation propagates.
                logger.debug(LogTag.Pay.ANALYTICS, "DWH event $event not sent.", e)
                return@launch
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                logger.debug(LogTag.Pay.ANALYTICS, "DWH event $event not sent.", e)
                return@launch
            }
            // Reached only when api.sendEvent returns normally, because every catch branch either
            // returns or rethrows.
            logger.debug(LogTag.Pay.ANALYTICS, "DWH event $event sent successfully.")
        }
    }
}
