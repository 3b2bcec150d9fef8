package com.yandex.bank.feature.transfer

import com.yandex.bank.core.common.data.network.dto.Money
import com.yandex.bank.core.transfer.utils.domain.entities.TransferStatus
import com.yandex.bank.core.transfer.utils.domain.entities.TransferType
import com.yandex.bank.core.utils.outcome.Outcome
import com.yandex.bank.feature.transfer.internal.data.TransferRepository
import com.yandex.bank.feature.transfer.internal.network.TransfersApi
import com.yandex.bank.feature.transfer.internal.screens.amount.domain.AmountValidationInteractor
import com.yandex.bank.feature.transfer.internal.screens.result.domain.TransferResultDataMapper
import com.yandex.bank.sdk.BankSdkTestHost
import com.yandex.bank.sdk.api.YandexBankSdk
import com.yandex.bank.sdk.di.modules.features.TransferAgreementIdProvider
import dependencies.Config
import eo.SideEffect
import java.math.BigDecimal
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import transferdata.DataManager
import uy.ValidationEffect
import uy.ValidationResult
import uy.ValidationType

/**
 * A transfer by phone (SBP): the amount is checked against the transfer's limits while
 * typed and with the server's fee before it is sent.
 */
@RunWith(RobolectricTestRunner::class)
class SbpTransferTest {

    private val host = BankSdkTestHost()
    private val dataManager = DataManager()
    private val effects = mutableListOf<SideEffect>()
    private val repository = YandexBankSdk.daggerSdkComponent.let { sdk ->
        TransferRepository(
            TransferAgreementIdProvider(sdk.agreementsRepository),
            sdk.retrofit.create(TransfersApi::class.java),
            Config(is2faEnabled = false),
            dataManager,
            TransferResultDataMapper(TransferResultDataMapper.Config(isAutoTopupEnabled = false))
        )
    }
    private val interactor = AmountValidationInteractor(dataManager, repository) { effects += it }

    init {
        host.server.deposit(host.uid, BigDecimal(1000))
        runBlocking { dataManager.saveTransferInfo(repository.getTransferInfo(TransferType.C2C).getOrThrow()) }
    }

    @After
    fun tearDown() = host.close()

    private fun validate(amount: Int, mode: ValidationType) = runBlocking { interactor.validate(BigDecimal(amount), mode) }

    @Test
    fun typedAmountIsCheckedAgainstTheTransferLimits() {
        assertEquals(ValidationResult.TooLow("Не меньше 10 ₽"), validate(5, ValidationType.Regular))
        assertEquals(ValidationResult.TooHigh("Не больше 150000 ₽ за перевод"), validate(200_000, ValidationType.Regular))
        assertEquals(ValidationResult.Valid(), validate(2000, ValidationType.Regular))
    }

    @Test
    fun amountOverTheBalanceGetsNoOfferAndAnAffordableOneIsSent() {
        assertEquals(ValidationResult.TooHigh("Недостаточно средств на счёте"), validate(1500, ValidationType.Confirming))
        assertEquals(null, dataManager.state.offerId)

        assertEquals(ValidationResult.Valid("Без комиссии"), validate(400, ValidationType.Confirming))
        val offerId = checkNotNull(dataManager.state.offerId)
        val sent = runBlocking { repository.confirm(offerId, Money(BigDecimal(400)), "За обед", "payer", "", "", "key") }.getOrThrow()

        assertEquals(TransferStatus.SUCCESS, (sent as Outcome.Success).value.status)
        assertEquals(BigDecimal(600), host.server.balance(host.uid))
        assertEquals(listOf(BigDecimal(400) to "За обед"), host.server.sentTransfers(host.uid))
    }

    @Test
    fun refusedFeeRequestFailsTheCheckAndShowsTheError() {
        dataManager.saveTransferInfo(checkNotNull(dataManager.state.transferInfo).copy(transferId = "transfer-unknown"))

        assertEquals(ValidationResult.Failed, validate(400, ValidationType.Confirming))
        assertEquals(listOf<SideEffect>(ValidationEffect.ShowError), effects)
        assertEquals(null, dataManager.feeResult)
    }
}
