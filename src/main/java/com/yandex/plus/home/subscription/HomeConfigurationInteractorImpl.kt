/*
 * Fetches the home web configuration for a target and offer from the repository and publishes the
 * outcome on a shared flow. A failed fetch, a timeout included, is logged, recorded in the payment
 * trace as an error and published as null, while any other cancellation is rethrown. A non-null
 * result is recorded in the trace after it is emitted.
 */
package com.yandex.plus.home.subscription

import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.core.data.subscription.WebConfiguration
import interactor.PlusNativeSharing
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableSharedFlow
import repository.WebConfigurationRepository
import com.yandex.plus.core.paytrace.PaymentTrace

internal class HomeConfigurationInteractorImpl(
    private val webConfigurationRepository: WebConfigurationRepository
) : PlusNativeSharing {

    /**
     * Created with no replay or buffer, so emit waits for current collectors and a value emitted
     * while none are collecting is not kept.
     */
    override val configurationFlow = MutableSharedFlow<WebConfiguration?>()

    override suspend fun updateHomeConfiguration(
        target: String,
        offerId: String,
        paymentTrace: PaymentTrace
    ) {
        val configResult: Result<WebConfiguration?> = try {
            Result.success(webConfigurationRepository.getHomeConfiguration(target, offerId))
        } catch (e: TimeoutCancellationException) {
            Result.failure(e)
        } catch (e: CancellationException) {
            // Cancellation other than a timeout is propagated to the caller
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
        configResult.onFailure {
            PlusSdkLogger.error(
                tag = PlusLogTag.SUBSCRIPTION,
                sourceException = it
            )
            paymentTrace.addOperation(
                ConfigurationOperation.GetConfigurationError.Home(target, offerId, it)
            )
        }
        val configuration = configResult.getOrNull()
        configurationFlow.emit(configuration)
        if (configuration != null) {
            paymentTrace.addOperation(
                ConfigurationOperation.GetConfiguration.Home(
                    configuration = configuration
                )
            )
        }
    }
}
