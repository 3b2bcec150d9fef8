/*
 * Checks whether the transfer recipient can be reached through a chosen bank, and shows the
 * progress in the shared bank list. checkBank runs one coroutine at a time in the given scope. It
 * marks the bank CHECKING, polls the repository until the answer is no longer Pending, then maps
 * that answer to a list status and to one of the two callbacks. The bank list lives only in
 * banksRequestStatusHolder, and every status change rewrites the whole list.
 * dataManager.transferProcessData supplies the transferId, amount and comment, and receives the
 * recipient name from a Found result.
 */
package com.yandex.bank.feature.transfer.internal.domain

import userbank.CheckUserBankResult as BankCheckResult
import com.yandex.bank.core.common.data.network.dto.Money
import com.yandex.bank.core.transfer.utils.domain.entities.BankEntity
import com.yandex.bank.core.transfer.utils.domain.entities.ResultImage
import com.yandex.bank.core.transfer.utils.domain.entities.ResultScreenHeader
import com.yandex.bank.core.transfer.utils.domain.entities.TransferType
import com.yandex.bank.core.utils.IdempotencyTokenProvider
import com.yandex.bank.core.utils.poller.SimplePoller
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.transfer.api.TransferSelectedBankEntity
import com.yandex.bank.feature.transfer.internal.data.TransferRepository
import com.yandex.bank.feature.transfer.internal.screens.phone.adapter.ListContentData
import config.TransferConfigProvider
import java.math.BigDecimal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger
import resource.Resource
import ru.yandex.mobile.gasstations.R
import state.BanksContract
import transferdata.DataManager

internal class BankCheckInteractor(
    private val dataManager: DataManager,
    private val transferRepository: TransferRepository,
    private val transferConfigProvider: TransferConfigProvider,
    private val banksRequestStatusHolder: BanksContract,
    private val scope: CoroutineScope,
    private val idempotencyTokenProvider: IdempotencyTokenProvider,
    private val onBankSelected: (TransferSelectedBankEntity?) -> Unit,
    private val onBankCheckFailed: (BankEntity, Throwable?, String?) -> Unit
) {
    /**
     * Holds the check currently running, so a new check or a reset can cancel it.
     */
    private var checkJob: Job? = null

    interface Factory {
        fun create(
            banksRequestStatusHolder: BanksContract,
            scope: CoroutineScope,
            idempotencyTokenProvider: IdempotencyTokenProvider,
            onBankSelected: (TransferSelectedBankEntity?) -> Unit,
            onBankCheckFailed: (BankEntity, Throwable?, String?) -> Unit
        ): BankCheckInteractor
    }

    fun checkBank(
        bank: BankEntity,
        transferType: TransferType
    ) {
        // Cancels the earlier check so its result cannot overwrite the statuses of the new
        // selection; the cancellation takes effect at that job's next suspension point.
        checkJob?.cancel()
        checkJob = scope.launch {
            // фича включена
            if (transferConfigProvider.isParamsBankCheckEnabled) {
                // перевод самому себе выбирается без проверки банка
                if (transferType == TransferType.ME2ME) {
                    successWithoutCheck(bank)
                    return@launch
                }
            }
            updateBankStatus(bank, ListContentData.Bank.Status.CHECKING, description = null)
            // The token is taken once for this bankId and captured by the poll lambda, so every
            // repeated request in one check carries the same token.
            val checkUserBankResult = idempotencyTokenProvider.withIdempotencyTokenFor(bank.bankId) { idempotencyToken ->
                pollCheckUserBank(bankId = bank.bankId, idempotencyToken = idempotencyToken)
            }

            // Exceptions, including a missing transferId, reset the bank to DEFAULT and pass the
            // throwable with a null message; the Fail branch below does the reverse.
            checkUserBankResult.exceptionOrNull()?.let {
                updateBankStatus(bank, ListContentData.Bank.Status.DEFAULT, description = null)
                onBankCheckFailed(bank, it, null)
            }
            checkUserBankResult.getOrNull()?.let {
                handleBankCheckResult(result = it, selectedBank = bank)
            }
        }
    }

    /**
     * Turns a terminal poll result into a list status plus exactly one callback, except Pending,
     * which only logs and leaves the status unchanged.
     */
    private suspend fun handleBankCheckResult(result: BankCheckResult, selectedBank: BankEntity) {
        when (result) {
            is BankCheckResult.Found -> {
                updateBankStatus(selectedBank, ListContentData.Bank.Status.FOUND, description = null)
                dataManager.setBankResultHeader(selectedBank, result.header)
                // подставляем имя получателя из ответа бэка
                result.receiverName?.let { recipientName ->
                    dataManager.transferProcessData = dataManager.transferProcessData.copy(
                        recipientName = recipientName
                    )
                }
                // небольшая пауза перед выбором банка
                delay(300)
                // If transferInfo is missing here, error() throws inside the launched coroutine,
                // after FOUND and the header have already been applied.
                val transferId = dataManager.transferProcessData.transferInfo?.transferId
                    ?: error("No transfer info")
                onBankSelected(
                    TransferSelectedBankEntity(
                        bankEntity = selectedBank,
                        resultScreenHeader = result.header,
                        transferId = transferId,
                        receiverName = result.receiverName
                    )
                )
            }

            is BankCheckResult.NotFound -> {
                // Clears any selection first, then shows NOT_FOUND with the backend's error text
                // as the bank's new description.
                onBankSelected(null)
                updateBankStatus(selectedBank, ListContentData.Bank.Status.NOT_FOUND, description = result.error)
            }

            BankCheckResult.Pending -> {
                // this shouldn't happen
                Logger.error("BankCheck.Pending must be handled in poller")
            }

            is BankCheckResult.Fail -> {
                updateBankStatus(selectedBank, ListContentData.Bank.Status.DEFAULT, description = null)
                onBankCheckFailed(selectedBank, null, result.message)
            }
        }
    }

    /**
     * Returns a failure without any request when there is no transferId; checkBank treats it like
     * any other exception.
     */
    private suspend fun pollCheckUserBank(bankId: String, idempotencyToken: String): Result<BankCheckResult> {
        val transferId = dataManager.transferProcessData.transferInfo?.transferId
        if (transferId == null) {
            val exception = Exception("transferId is null unexpectedly")
            Logger.error("Exception during pollCheckUserBank() in BankCheckInteractor", exception)
            return Result.failure(exception)
        } else {
            // The amount is sent only when strictly positive: 0 or 0.00 becomes null, because
            // compareTo ignores scale.
            val transferringAmount = dataManager.transferProcessData.transferringAmount
                ?.let { Money(it) }
                ?.takeIf { it.amount.compareTo(BigDecimal.ZERO) > 0 }

            // A blank comment such as "  " is sent as null.
            val comment = dataManager.transferProcessData.comment?.takeIf { !it.isNullOrBlank() }

            // SimplePoller repeats the call until a result other than Pending arrives, and returns
            // it wrapped in Result.
            return SimplePoller().poll(
                call = {
                    transferRepository.checkUserBank(
                        transferId,
                        bankId,
                        idempotencyToken,
                        transferringAmount,
                        comment
                    )
                },
                isTerminating = { it != BankCheckResult.Pending }
            )
        }
    }

    /**
     * Selects the bank with a fixed SBP header and no transferId or receiverName, because no
     * backend check was made.
     */
    private suspend fun successWithoutCheck(bank: BankEntity) {
        updateBankStatus(bank, ListContentData.Bank.Status.FOUND, description = null)
        delay(300)
        onBankSelected(
            TransferSelectedBankEntity(
                bankEntity = bank,
                resultScreenHeader = ResultScreenHeader(
                    title = Text.Resource(R.string.bank_sdk_transfer_sbp_title),
                    image = ResultImage.Resource(R.drawable.bank_sdk_ic_transfers_sbp)
                ),
                transferId = null,
                receiverName = null
            )
        )
    }

    /**
     * Stops any running check before resetting, so a late result cannot put a status back.
     */
    fun resetBankStatuses() {
        checkJob?.cancel()
        getBanks().forEach { bank ->
            updateBankStatus(bank.bank, ListContentData.Bank.Status.DEFAULT, null)
        }
    }

    /**
     * The target bank gets the new status. Any other bank that is CHECKING or FOUND drops to
     * DEFAULT, while NOT_FOUND and DEFAULT stay as they are. Example: [A FOUND, B NOT_FOUND, C
     * DEFAULT] updated with C CHECKING gives [A DEFAULT, B NOT_FOUND, C CHECKING].
     */
    private fun updateBankStatus(bank: BankEntity, status: ListContentData.Bank.Status, description: String?) {
        val newBanks = getBanks().map {
            when {
                it.bank.bankId == bank.bankId -> {
                    // A null description keeps the bank's existing text; only the NOT_FOUND path
                    // passes one.
                    val updatedBank = if (description != null) {
                        it.bank.copy(description = description)
                    } else {
                        it.bank
                    }
                    ListContentData.Bank(updatedBank, status)
                }

                it.status == ListContentData.Bank.Status.CHECKING ||
                    it.status == ListContentData.Bank.Status.FOUND -> {
                    ListContentData.Bank(it.bank, ListContentData.Bank.Status.DEFAULT)
                }

                else -> it
            }
        }
        banksRequestStatusHolder.setBanksState(Resource.Success(newBanks, false))
    }

    private fun getBanks(): List<ListContentData.Bank> {
        val banks = banksRequestStatusHolder.getBanksState()
        // If the state is not Success, or the list is empty, this logs and returns an empty list,
        // so updateBankStatus then stores an empty Success list.
        return (banks as? Resource.Success)?.data?.takeIf { it.isNotEmpty() } ?: run {
            Logger.error("Checking bank with a strange state of bank items", data = banks.toString())
            emptyList()
        }
    }
}
