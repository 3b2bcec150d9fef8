package com.yandex.bank.feature.transfer.internal.screens.result.domain

import backoff.Backoff
import com.yandex.bank.core.common.data.network.dto.Money
import com.yandex.bank.core.transfer.utils.domain.entities.TransferStatus
import com.yandex.bank.core.transfer.utils.domain.entities.TransferType
import com.yandex.bank.core.utils.IdempotencyTokenProvider
import com.yandex.bank.core.utils.outcome.Outcome
import com.yandex.bank.core.utils.poller.SimplePoller
import com.yandex.bank.feature.transfer.api.TransferResultScreenParams
import com.yandex.bank.feature.transfer.internal.data.TransferRepository
import dependencies.AgreementIdProvider
import fee.FeeResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import userbank.CheckUserBankResult

/**
 * Sends the transfer of the screen's offer (a top-up by SBP first asks for one, from its bank) and follows it: the
 * status the confirmation gives, then the server's, asked every [POLL_DELAY] ms while the transfer is processed; one
 * still processing after [MAX_POLLS] asks is TIMEOUT.
 * A second factor the server asks for first comes as [Outcome.TwoFactorRequired]; sending again carries its token.
 * A request that fails is [Outcome.Failure].
 */
internal class TransferStatusInteractor(
    private val repository: TransferRepository,
    private val agreementIdProvider: AgreementIdProvider,
    private val hmacKey: String,
    private val params: TransferResultScreenParams,
    private val tokenProvider: IdempotencyTokenProvider,
) {

    private var me2me: Pair<String, String>? = null

    fun observe(verificationToken: String?): Flow<Outcome<TransferStatusEntity>> = flow {
        // A top-up by SBP comes with no transfer: the pull from the user's own account at its bank is offered first.
        val (transferId, offerId) = when (val id = params.transferId) {
            null -> me2me ?: me2meOffer()?.also { me2me = it } ?: return@flow emit(Outcome.Failure(null))
            else -> id to (params.offerId ?: return@flow emit(Outcome.Failure(null)))
        }
        val payerId = agreementIdProvider.agreementId() ?: return@flow emit(Outcome.Failure(null))
        // One token per offer: a repeated send (after the second factor) is the same transfer.
        val confirmed = tokenProvider.withIdempotencyTokenFor(offerId) { token ->
            repository.confirm(offerId, Money(params.transferAmount), params.comment.orEmpty(), payerId, verificationToken.orEmpty(), token, hmacKey)
        }.getOrElse { return@flow emit(Outcome.Failure(null)) }
        emit(confirmed)
        if ((confirmed as? Outcome.Success)?.value?.status != TransferStatus.PROCESSING) return@flow
        var polls = 0
        SimplePoller(Backoff.Fixed(POLL_DELAY)).poll(
            call = { repository.getStatus(transferId).onSuccess { emit(Outcome.Success(it)) } },
            isTerminating = { it.status != TransferStatus.PROCESSING || ++polls == MAX_POLLS },
            delay = SimplePoller.PollDelay.NoDelay,
        ).fold(
            onSuccess = { if (it.status == TransferStatus.PROCESSING) emit(Outcome.Success(it.copy(status = TransferStatus.TIMEOUT))) },
            onFailure = { emit(Outcome.Failure(null)) },
        )
    }

    /** The ME2ME transfer of the amount from the user's account at the chosen bank: its id and offer; null when refused. */
    private suspend fun me2meOffer(): Pair<String, String>? {
        val transferId = repository.getTransferInfo(TransferType.ME2ME).getOrNull()?.transferId ?: return null
        val bankId = params.bank.bankId
        val check = tokenProvider.withIdempotencyTokenFor(bankId) { token ->
            repository.checkUserBank(transferId, bankId, token, Money(params.transferAmount), null)
        }.getOrNull()
        if (check !is CheckUserBankResult.Found) return null
        val fee = repository.getFee(transferId, params.transferAmount).getOrNull() as? FeeResult.Fee ?: return null
        return transferId to fee.offerId
    }

    interface Factory {
        fun create(params: TransferResultScreenParams, idempotencyTokenProvider: IdempotencyTokenProvider): TransferStatusInteractor
    }

    private companion object {
        const val POLL_DELAY = 1_000L
        const val MAX_POLLS = 30
    }
}
