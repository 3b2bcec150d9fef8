/*
 * Starts product-opening, registration and phone-change applications and exposes polling flows for
 * their status, delegating the actual work to the repositories. Product opening and registration
 * status polling share one side effect: each successful polling result triggers a refresh of
 * signing parameters in the agreements repository. Phone-change polling is returned exactly as the
 * repository produces it, with no extra step. The refresh in onEach runs only while the returned
 * flow is being collected.
 */
package com.yandex.bank.sdk.screens.registration.domain.interactors

import com.yandex.bank.core.common.domain.entities.Product
import com.yandex.bank.core.utils.IdempotencyTokenProvider
import com.yandex.bank.core.utils.poller.SimplePoller
import com.yandex.bank.sdk.common.entities.ApplicationStatusEntity
import com.yandex.bank.sdk.common.entities.ChangePhoneApplicationStatusEntity
import com.yandex.bank.sdk.common.repositiories.agreements.AgreementsRepository
import com.yandex.bank.sdk.common.repositiories.applications.poller.PollerConfig
import com.yandex.bank.sdk.screens.registration.data.ProductRepository
import com.yandex.bank.sdk.screens.registration.data.ApplicationEntity
import com.yandex.bank.sdk.screens.registration.data.ChangePhoneRepository
import com.yandex.bank.sdk.screens.registration.data.RegistrationRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach
import polling.PollingResult

internal class ApplicationsInteractor(
    private val productRepository: ProductRepository,
    private val agreementsRepository: AgreementsRepository,
    private val registrationRepository: RegistrationRepository,
    private val changePhoneRepository: ChangePhoneRepository,
) {

    /**
     * The idempotency token is requested under the key product.name, so the key depends only on
     * the product and not on additionalParams.
     */
    suspend fun openProduct(
        product: Product,
        additionalParams: Map<String, String?>?,
        idempotencyTokenProvider: IdempotencyTokenProvider
    ): Result<ApplicationEntity> = idempotencyTokenProvider.withIdempotencyTokenFor(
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
        pollerTimeout: SimplePoller.PollDelay
    ): Flow<PollingResult<ApplicationStatusEntity>> =
        productRepository.startPolling(
            productApplicationId,
            pollerConfig,
            pollerTimeout
        ).onEach {
            // Only Success results trigger the refresh; every other result passes through
            // unchanged. The star projection is needed because the generic argument is erased at
            // runtime, so it cannot be checked.
            if (it is PollingResult.Success<*>) {
                agreementsRepository.updateSigningParams()
            }
        }

    /**
     * Both arguments go to the repository unchanged, and the return type is inferred from its
     * startRegistration.
     */
    suspend fun startRegistration(
        product: Product,
        offerType: Map<String, String>,
    ) = registrationRepository.startRegistration(product, offerType)

    suspend fun startRegistrationStatusPolling(
        applicationId: String,
        pollerConfig: PollerConfig,
        pollerTimeout: SimplePoller.PollDelay
    ): Flow<PollingResult<ApplicationStatusEntity>> =
        registrationRepository.startPolling(
            applicationId,
            pollerConfig,
            pollerTimeout
        ).onEach {
            // Applies the same success-only signing-parameter refresh as product-opening polling,
            // here for registration status results.
            if (it is PollingResult.Success<*>) {
                agreementsRepository.updateSigningParams()
            }
        }

    /** Follows a phone change until the server finishes or refuses it. */
    suspend fun startChangePhonePolling(
        applicationId: String,
        pollerConfig: PollerConfig,
        pollerTimeout: SimplePoller.PollDelay
    ): Flow<PollingResult<ChangePhoneApplicationStatusEntity>> =
        changePhoneRepository.startPolling(applicationId, pollerConfig, pollerTimeout)
}
