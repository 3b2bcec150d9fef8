/*
 * Keeps an in-memory record of session applications, keyed by application id, and creates
 * applications through the network Api, mapping each response with ApplicationStatusMapper. One
 * Mutex guards both the applications map and the pollers map. The applications map is a
 * ConcurrentHashMap, but every read and write here still goes through the lock. startPolling
 * reuses one cached Poller per application id and schedules its removal on the given scope when
 * the polling job completes or a result is judged final. createPoller builds a new, uncached
 * Poller on every call.
 */
package com.yandex.bank.sdk.common.repositiories.applications

import backoff.Backoff
import com.yandex.bank.core.common.domain.entities.Product
import com.yandex.bank.core.utils.dto.common.ApplicationType
import com.yandex.bank.core.utils.poller.SimplePoller
import com.yandex.bank.sdk.common.entities.ApplicationEntity
import com.yandex.bank.sdk.common.entities.ApplicationTypeEntity
import com.yandex.bank.sdk.common.entities.SessionApplicationEntity
import com.yandex.bank.sdk.common.repositiories.applications.poller.Poller
import com.yandex.bank.sdk.common.repositiories.applications.poller.PollerConfig
import com.yandex.bank.sdk.common.repositiories.applications.poller.PollerScopeProvider
import com.yandex.bank.sdk.network.Api
import com.yandex.bank.sdk.network.apiCall
import com.yandex.bank.sdk.network.dto.ApplicationRequest
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import l41.k_2
import mappers.ApplicationStatusMapper
import polling.PollingResult
import polling.PollingResultChecker
import registration.RegistrationRequest
import repository.ApplicationRepository

class ApplicationRepositoryImpl(
    private val api: Api,
    private val pollerScopeProvider: PollerScopeProvider,
    private val scope: CoroutineScope
) : ApplicationRepository {

    /**
     * A plain HashMap, so it is only read or changed inside mutex.withLock, including the removals
     * launched on scope.
     */
    private val pollers: MutableMap<String, Poller<*>> = HashMap()
    private val applications = ConcurrentHashMap<String, SessionApplicationEntity>()
    private val mutex = Mutex()

    override suspend fun getApplications(
        applicationType: ApplicationTypeEntity
    ): List<SessionApplicationEntity> = mutex.withLock {
        // Returns a snapshot list, which is empty when nothing of that type is stored.
        applications.filterValues { it.type == applicationType }.values.toList()
    }

    override suspend fun setApplications(
        applications: List<SessionApplicationEntity>
    ) = mutex.withLock {
        // Entries of type UNKNOWN are dropped, and ids already present keep their stored entry, so
        // duplicate ids in the input keep the first occurrence and entries added by
        // addToApplicationsMap are never overwritten.
        applications
            .filter { it.type != ApplicationTypeEntity.UNKNOWN }
            .forEach {
                if (!this.applications.containsKey(it.applicationId)) {
                    this.applications[it.applicationId] = it
                }
            }
    }

    override suspend fun addToApplicationsMap(
        applicationId: String,
        applicationType: ApplicationType
    ) {
        mutex.withLock {
            // An existing entry wins: if the id is already stored, whatever its endedByUser value,
            // nothing changes. Unlike setApplications, an UNKNOWN type is stored here.
            applications[applicationId] ?: applications.putIfAbsent(
                applicationId,
                SessionApplicationEntity(
                    applicationId = applicationId,
                    type = when (applicationType) {
                        ApplicationType.PRODUCT -> ApplicationTypeEntity.PRODUCT
                        ApplicationType.UNKNOWN -> ApplicationTypeEntity.UNKNOWN
                        ApplicationType.REGISTRATION -> ApplicationTypeEntity.REGISTRATION
                        ApplicationType.SIMPLIFIED_IDENTIFICATION -> ApplicationTypeEntity.SIMPLIFIED_IDENTIFICATION
                        ApplicationType.DIGITAL_CARD_ISSUE -> ApplicationTypeEntity.DIGITAL_CARD_ISSUE
                        ApplicationType.CHANGE_PHONE -> ApplicationTypeEntity.CHANGE_PHONE
                    },
                    endedByUser = false
                )
            )
        }
    }

    override suspend fun removeFromApplicationsMap(
        applicationId: String
    ): String? {
        return mutex.withLock {
            // Yields the removed entry's id, or null when that id was not stored.
            applications.remove(applicationId)?.applicationId
        }
    }

    override suspend fun create(
        applicationType: ApplicationType,
        idempotencyToken: String
    ): Result<ApplicationEntity> {
        val result = apiCall {
            api.createApplication(
                ApplicationRequest(applicationType),
                idempotencyToken
            )
        }
        // Only successful results are recorded, so getOrThrow cannot throw here.
        // SIMPLIFIED_IDENTIFICATION applications are never added to the map.
        if (!result.isFailure && applicationType != ApplicationType.SIMPLIFIED_IDENTIFICATION) {
            addToApplicationsMap(
                applicationId = result.getOrThrow().applicationId,
                applicationType = applicationType
            )
        }
        // Mapping runs after recording, so the stored id comes from the raw API response.
        return result.map { apiApplication ->
            ApplicationStatusMapper.map(
                apiApplication
            )
        }
    }

    override suspend fun createRegistration(
        product: Product,
        idempotencyToken: String,
        additionalParams: Map<String, String>,
    ): Result<ApplicationEntity> {
        // Unlike create, a registration is not added to the applications map.
        val result = apiCall {
            api.createApplicationRegistrationV2(
                idempotencyToken,
                RegistrationRequest(
                    when (product) {
                        Product.PRO -> com.yandex.bank.sdk.network.dto.common.Product.PRO
                        Product.WALLET -> com.yandex.bank.sdk.network.dto.common.Product.WALLET
                        Product.SPLIT -> com.yandex.bank.sdk.network.dto.common.Product.SPLIT
                        Product.CREDIT_LIMIT -> com.yandex.bank.sdk.network.dto.common.Product.CREDIT_LIMIT
                        Product.CREDIT_ACCOUNT -> com.yandex.bank.sdk.network.dto.common.Product.CREDIT_ACCOUNT
                    },
                    additionalParams
                )
            )
        }
        return result.map { apiApplication ->
            ApplicationStatusMapper.map(
                apiApplication
            )
        }
    }

    override suspend fun startPolling(
        applicationId: String,
        config: PollerConfig
    ): Flow<PollingResult<*>> {
        return mutex.withLock {
            // A later call for the same id, while a poller is cached, reuses that poller with its
            // original config. The new config then only affects the final-result check in
            // onResult.
            val poller = pollers[applicationId] ?: Poller<ApplicationEntity>(
                applicationId,
                api,
                config,
                pollerScopeProvider,
                null,
                null,
                Backoff.Exponential(),
                Poller.PollingStrategy.Immediate
            ).also {
                pollers[applicationId] = it
            }

            // Drop the cached poller once its polling job completes.
            val onStart: (Job) -> Unit = {
                it.invokeOnCompletion {
                    // The completion handler is not a suspend function, so the removal is launched
                    // on scope in order to take the mutex. Launching also avoids taking the same
                    // lock again while startPolling still holds it, since a kotlinx Mutex is not
                    // reentrant.
                    scope.launch {
                        mutex.withLock {
                            pollers.remove(applicationId)
                        }
                    }
                }
            }

            // Runs for each emitted result while the flow is collected. A final result removes the
            // cached poller in a launched coroutine, so the collector does not wait on the lock.
            val onResult: suspend (PollingResult<*>) -> Unit = {
                if (PollingResultChecker.isFinal(it, config)) {
                    scope.launch {
                        mutex.withLock {
                            pollers.remove(applicationId)
                        }
                    }
                }
            }

            // The lock is held only while the Flow is built. Collection happens later, outside the
            // lock.
            poller.poll(onStart).onEach(onResult)
        }
    }

    override suspend fun <T> createPoller(
        applicationId: String,
        pollerConfig: PollerConfig,
        pollerCallback: SimplePoller.PollerCallback?,
        backoff: Backoff,
        pollingStrategy: Poller.PollingStrategy,
        onTryBlock: suspend k_2<PollingResult<T>>.() -> Unit
    ): Flow<PollingResult<T>> {
        // This poller is not stored in pollers, so each call creates an independent Poller that is
        // never removed later. poll also gets no onStart callback.
        val poller = Poller(
            applicationId,
            api,
            pollerConfig,
            pollerScopeProvider,
            onTryBlock,
            pollerCallback,
            backoff,
            pollingStrategy
        )
        return poller.poll(null)
    }
}
