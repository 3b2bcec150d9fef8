/*
 * Starts card reissue applications and follows their status by polling the repository.
 * getCardReissueStatus builds a cold flow, so each collection runs its own poll. Every
 * successfully loaded status is emitted as Loaded, and a failed poll adds one last Timeout or
 * Error value. startCardReissue only forwards its arguments to the repository.
 */
package com.yandex.bank.feature.card.internal.interactors

import com.yandex.bank.core.utils.outcome.OperationOutcome
import com.yandex.bank.core.utils.outcome.Outcome
import com.yandex.bank.core.utils.poller.SimplePoller
import com.yandex.bank.feature.card.internal.entities.CardReissueApplication
import com.yandex.bank.feature.card.internal.entities.GetApplicationStatusEntity
import com.yandex.bank.feature.card.internal.entities.ReissueStatus
import com.yandex.bank.feature.card.internal.repositories.CardRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class CardReissueInteractor(private val cardRepository: CardRepository) {
    fun getCardReissueStatus(
        applicationId: String
    ): Flow<ReissueStatus> = flow {
        // The poller is created inside the flow builder, so two collectors poll on their own and
        // share no state.
        val poller = SimplePoller<Outcome<GetApplicationStatusEntity>>()
        val statusLoaderResult = poller.poll(
            block = {
                cardRepository.getApplicationStatus(
                    applicationId
                ).onSuccess { application ->
                    emit(ReissueStatus.Loaded(application))
                }
            },
            // Polling stops once the status is no longer PROCESSING or the request failed
            predicate = { result ->
                (result is Outcome.Success && result.value.status != GetApplicationStatusEntity.Status.PROCESSING)
                        || result is Outcome.Failure
            }
        )
        // With no exception nothing follows the last Loaded. A SimplePoller.TimeoutException
        // becomes Timeout, and any other exception becomes Error carrying it.
        statusLoaderResult.exceptionOrNull()?.let {
            if (it is SimplePoller.TimeoutException) {
                emit(ReissueStatus.Timeout)
            } else {
                emit(ReissueStatus.Error(it))
            }
        }
    }

    suspend fun startCardReissue(
        cardId: String,
        cardholderName: String,
        deliveryAddress: String,
        phone: String
    ): Result<OperationOutcome<CardReissueApplication>> {
        // This only creates the application and returns the repository Result unchanged; no status
        // polling starts here.
        return cardRepository.createApplication(
            cardId,
            cardholderName,
            deliveryAddress,
            phone
        )
    }
}
