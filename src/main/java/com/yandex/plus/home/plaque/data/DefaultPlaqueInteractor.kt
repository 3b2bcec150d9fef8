/*
 * Loads plaques through the repository and turns any failure into a null result with a debug log
 * line. Coroutine cancellation is still rethrown, so the caller's job stops as usual.
 */
package com.yandex.plus.home.plaque.data

import ck0.PlaqueCondition
import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import zj0.Plaque
import zj0.PlaqueInteractor
import zj0.PlaqueRepository

public class DefaultPlaqueInteractor(private val repository: PlaqueRepository) : PlaqueInteractor {

    override suspend fun getPlaque(
        params: Map<String, String>,
        conditions: Map<String, PlaqueCondition>,
        context: PlaqueCondition
    ): List<Plaque>? = try {
        repository.getPlaque(params, conditions, context)
    } catch (anr: TimeoutCancellationException) {
        // TimeoutCancellationException is a subtype of CancellationException, so this branch must
        // come before the rethrow below. Otherwise a timeout would propagate instead of yielding
        // null.
        PlusSdkLogger.debug(
            tag = PlusLogTag.SDK,
            message = "Error fetching plaque data: $anr"
        )
        null
    } catch (e: CancellationException) {
        // Any other cancellation is rethrown, so the enclosing coroutine cancels instead of
        // carrying on with null.
        throw e
    } catch (t: Throwable) {
        PlusSdkLogger.debug(
            tag = PlusLogTag.SDK,
            message = "Error fetching plaque data: $t"
        )
        null
    }
}
