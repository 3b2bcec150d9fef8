/*
 * Creating an application records its agreement and marks it as pending. Its status is then read
 * through CardRepository, either once or in a flow that repeats every half second while it is
 * PROCESSING. Issuing a card waits for that flow's last value and reports SUCCESS or FAIL. Any
 * settled status read for the pending application clears the mark. The agreements and the pending
 * id live only in memory.
 */
package com.yandex.bank.feature.card.internal.data

import applications.CardApplication
import com.yandex.bank.core.utils.ext.executeRequest
import com.yandex.bank.core.utils.outcome.Outcome
import com.yandex.bank.feature.card.api.CardApplicationsRepository
import com.yandex.bank.feature.card.internal.entities.GetApplicationStatusEntity
import com.yandex.bank.feature.card.internal.network.CardApi
import com.yandex.bank.feature.card.internal.repositories.CardRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.last
import java.util.concurrent.ConcurrentHashMap

/**
 * Card-issue applications: created on the server, then followed until the card is issued or
 * refused. Remembers the applications it created and the terms of their agreements.
 */
internal class CardApplicationsRepositoryImpl(
    private val api: CardApi,
    private val cardRepository: CardRepository
) : CardApplicationsRepository {

    private val agreements = ConcurrentHashMap<String, String>()

    /**
     * The latest created application, cleared once its status settles; Volatile, so a read on any
     * thread sees the last write.
     */
    @Volatile
    private var pendingApplicationId: String? = null

    fun agreementOf(applicationId: String): String? = agreements[applicationId]

    /** Polls the application's status while it is processing; a failed request ends with its error. */
    override fun observeApplication(applicationId: String): Flow<CardApplication> = flow {
        // Emits every poll, PROCESSING included, and completes after the first settled status, so
        // a collector sees at least one value.
        while (true) {
            val application = loadApplication(applicationId)
            emit(application)
            if (application.status != CardApplication.Status.PROCESSING) break
            // A ten-second processing, for example, takes about twenty requests.
            delay(POLL_INTERVAL_MS)
        }
    }.flowOn(Dispatchers.IO)

    override suspend fun createApplication(idempotencyToken: String) =
        executeRequest { api.createIssueApplication(idempotencyToken) }.map {
            // Stored before the pending id is set, so any id from getPendingApplicationId already
            // has its agreement.
            agreements[it.applicationId] = it.agreement
            pendingApplicationId = it.applicationId
            CardApplicationsRepository.CreateApplicationResponse(it.applicationId, it.agreement)
        }

    /**
     * Suspends with no time limit until the status settles. FAILED gives FAIL, and an error thrown
     * while polling propagates out of last().
     */
    override suspend fun issueCard(applicationId: String) =
        when (observeApplication(applicationId).last().status) {
            CardApplication.Status.SUCCESS -> CardApplicationsRepository.CardIssueResult.SUCCESS
            else -> CardApplicationsRepository.CardIssueResult.FAIL
        }

    override suspend fun getPendingApplicationId() = pendingApplicationId

    override suspend fun getApplicationDetails(applicationId: String) {
        // The loaded application is dropped; the only lasting effect is clearing the pending id
        // once it has settled.
        loadApplication(applicationId)
    }

    private suspend fun loadApplication(applicationId: String): CardApplication {
        // getOrThrow rethrows a failed request, while a non-Success outcome counts as FAILED.
        val status = when (val outcome = cardRepository.getApplicationStatus(applicationId).getOrThrow()) {
            is Outcome.Success -> when (outcome.value.status) {
                GetApplicationStatusEntity.Status.PROCESSING -> CardApplication.Status.PROCESSING
                GetApplicationStatusEntity.Status.SUCCESS -> CardApplication.Status.SUCCESS
                GetApplicationStatusEntity.Status.FAILED -> CardApplication.Status.FAILED
            }
            else -> CardApplication.Status.FAILED
        }
        // Only the pending application clears the mark, so polling an older one leaves a newer
        // pending id in place.
        if (status != CardApplication.Status.PROCESSING && pendingApplicationId == applicationId) pendingApplicationId = null
        return CardApplication(applicationId, status)
    }

    private companion object {
        const val POLL_INTERVAL_MS = 500L
    }
}
