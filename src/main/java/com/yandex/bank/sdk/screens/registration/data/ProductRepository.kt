package com.yandex.bank.sdk.screens.registration.data

import com.yandex.bank.core.common.domain.entities.Product
import com.yandex.bank.core.utils.poller.SimplePoller
import com.yandex.bank.sdk.common.repositiories.applications.poller.PollerConfig
import com.yandex.bank.sdk.common.repositiories.applications.ApplicationRepository

/** An application opened for one more product of a bank client. */
internal data class ApplicationEntity(val id: String)

/** Opens a product by an application and follows its status as a registration's. */
internal class ProductRepository(
    private val applicationRepository: ApplicationRepository,
    private val registrationRepository: RegistrationRepository
) {
    @Suppress("UNUSED_PARAMETER")
    suspend fun openProduct(product: Product, idempotencyToken: String, additionalParams: Map<String, String?>?): Result<ApplicationEntity> =
        applicationRepository.createApplication(product, null, additionalParams.orEmpty().filterValues { it != null }.mapValues { it.value!! })
            .map { ApplicationEntity(it.id) }

    suspend fun startPolling(applicationId: String, config: PollerConfig, pollDelay: SimplePoller.PollDelay) =
        registrationRepository.startPolling(applicationId, config, pollDelay)
}
