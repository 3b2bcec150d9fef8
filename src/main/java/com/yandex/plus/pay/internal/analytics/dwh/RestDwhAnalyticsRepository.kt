/*
 * Sends single DWH analytics events in a fire-and-forget way. sendEvent logs the call, then
 * launches a coroutine on a private IO scope that wraps the event in a one-element batch request
 * and calls the API. Failures are logged and dropped, with no retry. Only ordinary cancellation is
 * rethrown.
 */
package com.yandex.plus.pay.internal.analytics.dwh

import com.yandex.plus.pay.internal.network.PlusPayDwhApiProvider
import com.yandex.plus.pay.internal.network.dto.DwhEventRequest
import com.yandex.plus.pay.internal.network.dto.DwhEventsRequest
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import com.yandex.plus.core.analytics.logging.LogTag
import com.yandex.plus.core.analytics.logging.Logger
import repository.DwhAnalyticsRepository

internal class RestDwhAnalyticsRepository(
    private val apiProvider: PlusPayDwhApiProvider,
    private val logger: Logger,
    ioDispatcher: CoroutineDispatcher,
) : DwhAnalyticsRepository {

    /**
     * SupervisorJob keeps one failed send from cancelling the scope or the other sends in flight.
     */
    private val scope = CoroutineScope(ioDispatcher + SupervisorJob())

    /**
     * Returns at once, before the request is made; a null parameters map is passed through to the
     * request unchanged.
     */
    override fun sendEvent(event: String, parameters: Map<String, Any>?) {
        logger.log(LogTag.Tags.DWH, "RestDwhAnalyticsRepository.sendEvent($event, $parameters)")
        scope.launch {
            try {
                val request = DwhEventsRequest(
                    events = listOf(
                        DwhEventRequest(
                            event = event,
                            parameters = parameters,
                        )
                    )
                )
                apiProvider.provideApi().sendEvent(request)
                logger.log(LogTag.Tags.DWH, "DWH event $event sent successfully.")
            } catch (e: TimeoutCancellationException) {
                // TimeoutCancellationException extends CancellationException, so its catch must
                // come first for a timeout to be logged as a failed send instead of being
                // rethrown.
                logger.error(LogTag.Tags.DWH, "DWH event $event not sent.", e)
            } catch (e: CancellationException) {
                // Rethrown so that cancelling the coroutine is not reported as a send error.
                throw e
            } catch (e: Throwable) {
                // Any other failure is logged, and the event is then lost.
                logger.error(LogTag.Tags.DWH, "DWH event $event not sent.", e)
            }
        }
    }
}
