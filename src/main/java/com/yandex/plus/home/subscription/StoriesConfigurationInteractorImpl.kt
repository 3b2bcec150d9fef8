/*
 * Loads the web configuration for a story, given by target, source and story id, and returns it,
 * or null when loading fails. Failures, timeouts included, are logged and recorded in the payment
 * trace as a story configuration error, while other cancellations are rethrown. A non-null
 * configuration is recorded in the trace before it is returned.
 */
package com.yandex.plus.home.subscription

import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.core.data.subscription.WebConfiguration
import interactor.StoriesConfigurationInteractor
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import repository.WebConfigurationRepository
import com.yandex.plus.core.paytrace.PaymentTrace

internal class StoriesConfigurationInteractorImpl(
    private val webConfigurationRepository: WebConfigurationRepository
) : StoriesConfigurationInteractor {

    override suspend fun getStoriesConfig(target: String, storyFrom: String, storyId: String, paymentTrace: PaymentTrace): WebConfiguration? {
        val configResult: Result<WebConfiguration?> = try {
            Result.success(webConfigurationRepository.getStoriesConfiguration(target, storyFrom, storyId))
        } catch (e: TimeoutCancellationException) {
            Result.failure(e)
        } catch (e: CancellationException) {
            // Cancellation other than a timeout is propagated to the caller
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
        return configResult.onFailure {
            PlusSdkLogger.error(
                tag = PlusLogTag.SUBSCRIPTION,
                sourceException = it
            )
            paymentTrace.addOperation(
                ConfigurationOperation.GetConfigurationError.Story(
                    target,
                    storyFrom,
                    storyId,
                    it
                )
            )
        }.getOrNull()?.also {
            // Runs only for a non-null result. A successful null from the repository is neither
            // logged nor traced and returns null, the same as a failure.
            paymentTrace.addOperation(
                ConfigurationOperation.GetConfiguration.Story(
                    storyId = storyId,
                    configuration = it
                )
            )
        }
    }
}
