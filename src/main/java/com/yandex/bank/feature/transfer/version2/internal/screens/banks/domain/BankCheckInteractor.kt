/*
 * Runs the check of a receiver's bank for a phone transfer, and routes a click on a bank item to a
 * check, to another bank-list screen, or to a deeplink. A check runs as one coroutine job in the
 * given scope. It marks the bank CHECKING, gets an agreement id, polls the repository under one
 * idempotency token until the answer is no longer Pending, and then reports through onBankSelected
 * or onBankCheckError. Bank statuses live in the shared BanksRequestStatusHolder: every change
 * reads the current list, rewrites it and stores it back as a Resource.Success. Starting a check
 * or resetting statuses cancels the previous job first.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.banks.domain

import com.yandex.bank.core.common.data.network.dto.Money
import com.yandex.bank.core.common.domain.entities.MoneyEntity
import com.yandex.bank.core.transfer.utils.domain.entities.BankEntity
import com.yandex.bank.core.utils.IdempotencyTokenProvider
import com.yandex.bank.core.utils.poller.SimplePoller
import com.yandex.bank.feature.transfer.version2.internal.data.Transfer2Repository
import com.yandex.bank.feature.transfer.version2.internal.screens.banks.presentation.TransferBanksFragment
import com.yandex.bank.feature.transfer.version2.internal.screens.banks.presentation.TransferSelectedBankEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.phone.adapter.TransferListItemData.BankWithAction
import com.yandex.bank.feature.transfer.version2.internal.screens.phone.adapter.TransferListItemData.BankWithAction.Status
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger
import com.github.terrakok.cicerone.Router
import qrpayments.AgreementIdProvider
import transferutils.DeeplinkParser
import deeplinks.DeeplinkResolver
import transferutils.DeeplinkResult
import bankcheck.UserBankCheckResult as BankCheckResult
import transferscreens.ScreenFactory
import bankstatus.BanksRequestStatusHolder
import bankitems.BankItem
import java.math.BigDecimal
import resource.Resource

internal class BankCheckInteractor(
    private val transferRepository: Transfer2Repository,
    private val agreementIdProvider: AgreementIdProvider,
    private val deeplinkResolver: DeeplinkResolver,
    private val deeplinkParser: DeeplinkParser,
    private val screenFactory: ScreenFactory,
    private val router: Router,
    private val senderName: String?,
    private val amount: MoneyEntity?,
    private val sbpComment: String?,
    private val banksRequestStatusHolder: BanksRequestStatusHolder,
    private val idempotencyTokenProvider: IdempotencyTokenProvider,
    private val scope: CoroutineScope,
    private val onBankSelected: (TransferSelectedBankEntity?) -> Unit,
    private val onBankCheckError: (bankEntity: BankEntity, error: Throwable?, errorMessageFromBackend: String?) -> Unit
) {

    /**
     * Holds the check in progress; starting a check and resetting statuses both cancel it, so only
     * the most recent check keeps running.
     */
    private var checkJob: Job? = null

    fun checkBank(
        bank: BankEntity,
        receiverPhone: String
    ) {
        // Cancelling first stops an older check from writing statuses or firing callbacks after a
        // newer one has started.
        checkJob?.cancel()
        checkJob = scope.launch {
            updateBankStatus(
                bankName = bank.title,
                newStatus = Status.CHECKING,
                newSubtitle = null
            )
            // A non-null senderName is used directly as the agreement id; otherwise the provider's
            // Result is used, and its failure takes the same error path as a failed poll.
            val agreementIdResult = senderName?.let { Result.success(it) } ?: agreementIdProvider.agreementId()
            // The token obtained for this bank id is passed unchanged to every poll request of
            // this check.
            val result = agreementIdResult.fold(
                onSuccess = { agreementId ->
                    idempotencyTokenProvider.withIdempotencyTokenFor(bank.bankId) { idempotencyToken ->
                        pollCheckUserBank(
                            agreementId = agreementId,
                            bankId = bank.bankId,
                            receiverPhone = receiverPhone,
                            idempotencyToken = idempotencyToken
                        )
                    }
                },
                onFailure = { Result.failure<BankCheckResult>(it) }
            )
            // Any failure, from the agreement id or from polling, puts the bank back to DEFAULT
            // and passes the exception with no backend message.
            result.exceptionOrNull()?.let { ex ->
                updateBankStatus(
                    bankName = bank.title,
                    newStatus = Status.DEFAULT,
                    newSubtitle = null
                )
                onBankCheckError(bank, ex, null)
            }
            // A Result holds either a value or an exception, so only one of these two blocks runs.
            result.getOrNull()?.let { bankCheckResult ->
                handleBankCheckResult(bankCheckResult, bank, receiverPhone)
            }
        }
    }

    fun onBankClick(bank: BankItem, receiverPhone: String) {
        // Resetting also cancels any running check, so clicking a second bank abandons the first
        // bank's check.
        resetBankStatuses()

        // A null deeplink gives a null subject, which matches neither named case and falls to
        // else, where the safe call does nothing.
        when (val result = bank.deeplink?.let(deeplinkParser::parse)) {
            is DeeplinkResult.Bank -> checkBank(
                bank = BankEntity(result.bankId, bank.title, bank.subtitle, bank.logo),
                receiverPhone = receiverPhone
            )

            // Opens another banks screen that carries the same phone, sender, amount and comment.
            DeeplinkResult.Unrecognized -> {
                val screen = screenFactory.createScreen(
                    TransferBanksFragment.Arguments(receiverPhone, senderName, amount, sbpComment)
                )
                router.navigateTo(screen)
            }

            else -> bank.deeplink?.let(deeplinkResolver::resolve)
        }
    }

    /**
     * Polls until the response is anything other than Pending; the timing and limits of the
     * repeats are left to SimplePoller.
     */
    private suspend fun pollCheckUserBank(
        agreementId: String,
        bankId: String,
        receiverPhone: String,
        idempotencyToken: String
    ): Result<BankCheckResult> {
        val poller = SimplePoller()
        // firstName is always sent as null; a missing amount is sent as zero through Money's
        // single-argument constructor, which leaves the currency to Money's default.
        val result = poller.poll(
            call = {
                transferRepository.checkUserBank(
                    bankId = bankId,
                    phoneNumber = receiverPhone,
                    firstName = null,
                    idempotencyToken = idempotencyToken,
                    amount = amount?.let { moneyEntity ->
                        Money(
                            amount = moneyEntity.amount,
                            currency = moneyEntity.currency
                        )
                    } ?: Money(BigDecimal.ZERO),
                    comment = sbpComment
                )
            },
            isTerminating = { it != BankCheckResult.Pending }
        )
        return result
    }

    /**
     * Обновляет статусы банков по результату проверки банка
     */
    private suspend fun handleBankCheckResult(
        bankCheckResult: BankCheckResult,
        bankEntity: BankEntity,
        receiverPhone: String
    ) {
        // Pending should not arrive here because the poller stops only on a non-Pending answer, so
        // it is only logged and changes no status.
        when (bankCheckResult) {
            is BankCheckResult.NotFound -> {
                // Clears any earlier selection before marking the bank NOT_FOUND, and the backend
                // error text replaces the bank's description.
                onBankSelected(null)
                updateBankStatus(
                    bankName = bankEntity.title,
                    newStatus = Status.NOT_FOUND,
                    newSubtitle = bankCheckResult.error
                )
            }

            is BankCheckResult.Found -> {
                updateBankStatus(
                    bankName = bankEntity.title,
                    newStatus = Status.FOUND,
                    newSubtitle = null
                )
                // The 300 ms pause lets the FOUND state appear before selection; because delay
                // suspends, a cancel during it skips onBankSelected.
                delay(300)
                onBankSelected(
                    TransferSelectedBankEntity(
                        bankEntity = bankEntity,
                        resultScreenHeader = bankCheckResult.resultScreenHeader,
                        receiverName = bankCheckResult.receiverName,
                        receiverPhone = receiverPhone,
                        requestId = bankCheckResult.requestId
                    )
                )
            }

            BankCheckResult.Pending -> {
                Logger.error("BankCheck.Pending must be handled in poller")
            }

            is BankCheckResult.Fail -> {
                // A Fail resets the bank and reports the backend title as the message, with no
                // throwable.
                updateBankStatus(
                    bankName = bankEntity.title,
                    newStatus = Status.DEFAULT,
                    newSubtitle = null
                )
                onBankCheckError(bankEntity, null, bankCheckResult.title)
            }
        }
    }

    /**
     * Each updateBankStatus call rereads and rewrites the whole list, so resetting five banks
     * stores the list five times.
     */
    fun resetBankStatuses() {
        checkJob?.cancel()
        getBankItems().forEach { bankItem ->
            updateBankStatus(
                bankName = bankItem.bank.title,
                newStatus = Status.DEFAULT,
                newSubtitle = null
            )
        }
    }

    /**
     * Gives the holder's list only when it is a Success with at least one item; an empty Success
     * or any other state is logged and yields an empty list.
     */
    fun getBankItems(): List<BankWithAction> =
        when (val result = banksRequestStatusHolder.getBanks()) {
            is Resource.Success -> {
                result.data.takeIf { it.isNotEmpty() }
                    ?: emptyList<BankWithAction>().also {
                        Logger.error("Checking bank with a strange state of bank items: $result")
                    }
            }
            else -> {
                Logger.error("Checking bank with a strange state of bank items: $result")
                emptyList()
            }
        }

    /**
     * Banks are matched by title, not by bankId. Example: setting "A" to FOUND while "B" is
     * CHECKING leaves A FOUND and turns B to DEFAULT, so CHECKING or FOUND stays only on banks
     * with the named title; NOT_FOUND on other banks is kept.
     */
    fun updateBankStatus(
        bankName: String,
        newStatus: Status,
        newSubtitle: String?
    ) {
        val newItems = getBankItems().map { bankItem ->
            when {
                bankItem.bank.title == bankName -> bankItem.copy(
                    bank = newSubtitle?.let { newSubtitle ->
                        bankItem.bank.copy(
                            description = newSubtitle
                        )
                    } ?: bankItem.bank,
                    status = newStatus
                )

                bankItem.status == Status.CHECKING ||
                bankItem.status == Status.FOUND -> bankItem.copy(status = Status.DEFAULT)

                else -> bankItem
            }
        }
        banksRequestStatusHolder.setBanks(Resource.Success(newItems, false))
    }

    /**
     * Takes the values that differ for each screen; the other constructor dependencies are left to
     * the implementation.
     */
    fun interface BankCheckInteractorFactory {
        fun create(
            senderName: String?,
            amount: MoneyEntity?,
            sbpComment: String?,
            banksRequestStatusHolder: BanksRequestStatusHolder,
            idempotencyTokenProvider: IdempotencyTokenProvider,
            scope: CoroutineScope,
            onBankSelected: (TransferSelectedBankEntity?) -> Unit,
            onBankCheckError: (bankEntity: BankEntity, error: Throwable?, errorMessageFromBackend: String?) -> Unit
        ): BankCheckInteractor
    }
}
