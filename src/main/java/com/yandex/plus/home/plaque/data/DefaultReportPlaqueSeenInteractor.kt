/*
 * Reports a plaque as seen through the repository on a best-effort basis. Timeouts and other
 * failures are only logged at debug level and swallowed, while other cancellations propagate to
 * the caller.
 */
package com.yandex.plus.home.plaque.data

import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import zj0.PlaqueRepository
import zj0.ReportPlaqueSeenInteractor

public class DefaultReportPlaqueSeenInteractor(private val repository: PlaqueRepository) : ReportPlaqueSeenInteractor {

    override suspend fun reportPlaqueSeen(plaqueId: String, sessionId: String) {
        try {
            repository.reportPlaqueSeen(plaqueId, sessionId)
        } catch (anr: TimeoutCancellationException) {
            // Placed before the CancellationException branch because a timeout is itself a
            // cancellation. Here it is logged and dropped instead of rethrown.
            PlusSdkLogger.debug(
                tag = PlusLogTag.SDK,
                message = "Error report plaque seen: $anr"
            )
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            PlusSdkLogger.debug(
                tag = PlusLogTag.SDK,
                message = "Error report plaque seen: $t"
            )
        }
    }
}
