package com.yandex.bank.sdk.screens.registration.domain.interactors

import com.yandex.bank.core.common.domain.entities.Product
import com.yandex.bank.core.utils.IdempotencyTokenProvider
import com.yandex.bank.core.utils.poller.SimplePoller
import com.yandex.bank.sdk.common.entities.ApplicationEntity
import com.yandex.bank.sdk.common.entities.ApplicationStatusEntity
import com.yandex.bank.sdk.common.entities.ChangePhoneApplicationStatusEntity
import com.yandex.bank.sdk.common.repositiories.agreements.AgreementsRepository
import com.yandex.bank.sdk.common.repositiories.applications.poller.Poller
import com.yandex.bank.sdk.common.repositiories.applications.poller.PollerConfig
import com.yandex.bank.sdk.screens.registration.data.ChangePhoneRepository
import com.yandex.bank.sdk.screens.registration.data.ProductRepository
import com.yandex.bank.sdk.screens.registration.data.RegistrationRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach
import polling.PollingResult
import scope.PollerScope

/**
 * Every polling flow here refreshes the agreement signing params when it reaches Completed.
 */
class ApplicationsInteractor(
    private val productRepository: ProductRepository,
    private val agreementsRepository: AgreementsRepository,
    private val registrationRepository: RegistrationRepository,
    private val changePhoneRepository: ChangePhoneRepository,
) {

    /**
     * The idempotency token is requested under the product name as its key, so each product gets
     * its own token.
     */
    suspend fun openProduct(
        product: Product,
        additionalParams: Map<String, String?>?,
        idempotencyTokenProvider: IdempotencyTokenProvider
    ): Result<ApplicationEntity> = idempotencyTokenProvider.withIdempotencyToken(
        key = product.name
    ) { idempotencyToken ->
        productRepository.openProduct(
            product,
            idempotencyToken,
            additionalParams
        )
    }

    suspend fun startProductOpeningPolling(
        productApplicationId: String,
        pollerConfig: PollerConfig,
        pollerCallback: SimplePoller.PollerCallback
    ): Flow<PollingResult<ApplicationStatusEntity>> =
        productRepository.startPolling(
            productApplicationId,
            pollerConfig,
            pollerCallback
        ).onEach {
            // onEach runs its block before passing the value on, so a collector sees Completed
            // only after the signing params are refreshed. If the refresh throws, the flow fails
            // instead of delivering Completed. Other results pass through unchanged.
            if (it is PollingResult.Completed) {
                agreementsRepository.updateSigningParams()
            }
        }

    suspend fun startRegistration(
        product: Product,
        offerType: Map<String, String?>?,
    ) = registrationRepository.startRegistration(product, offerType)

    suspend fun startRegistrationStatusPolling(
        applicationId: String,
        pollerConfig: PollerConfig,
        pollerCallback: SimplePoller.PollerCallback
    ): Flow<PollingResult<ApplicationStatusEntity>> =
        registrationRepository.startPolling(
            applicationId,
            pollerConfig,
            pollerCallback
        ).onEach {
            // Same rule as product polling: a Completed registration refreshes the signing params
            // before the collector receives it.
            if (it is PollingResult.Completed) {
                agreementsRepository.updateSigningParams()
            }
        }

    suspend fun startChangePhonePolling(
        applicationId: String,
        pollerConfig: PollerConfig,
        pollerCallback: SimplePoller.PollerCallback,
        pollerScope: PollerScope,
        applicationPollingStrategy: Poller.PollingStrategy
    ): Flow<PollingResult<ChangePhoneApplicationStatusEntity>> =
        changePhoneRepository.startPolling(
            applicationId,
            pollerConfig,
            pollerCallback,
            pollerScope,
            applicationPollingStrategy
        ).onEach {
            // A Completed phone change also refreshes the signing params before the collector
            // receives it.
            if (it is PollingResult.Completed) {
                agreementsRepository.updateSigningParams()
            }
        }
}
