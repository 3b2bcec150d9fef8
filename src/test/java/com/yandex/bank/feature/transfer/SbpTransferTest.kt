package com.yandex.bank.feature.transfer

import com.yandex.bank.core.common.data.network.dto.Money
import com.yandex.bank.core.transfer.utils.domain.entities.PhoneNumberEntry
import com.yandex.bank.core.transfer.utils.domain.entities.TransferStatus
import com.yandex.bank.core.transfer.utils.domain.entities.TransferType
import com.yandex.bank.core.utils.outcome.Outcome
import com.yandex.bank.core.utils.IdempotencyTokenManager
import com.yandex.bank.feature.transfer.api.TransferSelectedBankEntity
import com.yandex.bank.feature.transfer.internal.data.TransferRepository
import com.yandex.bank.feature.transfer.internal.domain.BankCheckInteractor
import com.yandex.bank.feature.transfer.internal.domain.BanksInteractor
import com.yandex.bank.feature.transfer.internal.screens.phone.adapter.ListContentData
import com.yandex.bank.feature.transfer.internal.network.TransfersApi
import com.yandex.bank.feature.transfer.internal.screens.amount.domain.AmountValidationInteractor
import com.yandex.bank.feature.transfer.internal.screens.result.domain.TransferResultDataMapper
import com.yandex.bank.sdk.BankSdkTestHost
import com.yandex.bank.sdk.api.YandexBankSdk
import com.yandex.bank.sdk.di.modules.features.TransferAgreementIdProvider
import config.TransferConfigProvider
import dependencies.Config
import eo.SideEffect
import java.math.BigDecimal
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import resource.Resource
import state.BanksContract
import transferdata.DataManager
import uy.ValidationEffect
import uy.ValidationResult
import uy.ValidationType

/**
 * A transfer by phone (SBP): the receiver's bank is checked for the phone, the amount against the transfer's limits while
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

    @Test
    fun bankIsCheckedForThePhoneAndOnlyABankHoldingItsAccountIsChosen() {
        host.server.addPhone("+79001234567", "Анна П.", "bank-east")
        val phone = checkNotNull(PhoneNumberEntry.parse("+7 900 123-45-67"))
        var banks: Resource<List<ListContentData.Bank>> = Resource.Loading()
        val holder = object : BanksContract {
            override fun getBanksState() = banks
            override fun setBanksState(state: Resource<List<ListContentData.Bank>>) { banks = state }
        }
        val chosen = mutableListOf<TransferSelectedBankEntity?>()
        fun check(bankId: String) = runBlocking {
            BankCheckInteractor(
                dataManager, repository, TransferConfigProvider(isParamsBankCheckEnabled = true), holder, this,
                IdempotencyTokenManager(), { chosen += it }, { _, error, message -> throw AssertionError("Check failed: $message", error) }
            ).checkBank((banks as Resource.Success).data.first { it.bank.bankId == bankId }.bank, TransferType.C2C)
        }
        fun status(bankId: String) = (banks as Resource.Success).data.first { it.bank.bankId == bankId }

        val suggested = runBlocking { BanksInteractor(repository, dataManager).loadCachedBanks(TransferType.C2C, phone) }.getOrThrow().banks
        assertEquals(listOf("bank-east", "bank-north", "bank-south"), suggested.map { it.bankId })
        banks = Resource.Success(suggested.map { ListContentData.Bank(it) }, false)

        check("bank-north")
        assertEquals(listOf<TransferSelectedBankEntity?>(null), chosen)
        assertEquals(ListContentData.Bank.Status.NOT_FOUND, status("bank-north").status)
        assertEquals("Нет счёта по этому номеру в банке Банк Север", status("bank-north").bank.description)

        check("bank-east")
        assertEquals(ListContentData.Bank.Status.FOUND, status("bank-east").status)
        assertEquals("Анна П.", chosen.last()?.receiverName)
        assertEquals(dataManager.state.transferInfo?.transferId, chosen.last()?.transferId)
        assertEquals("bank-east", dataManager.state.bank?.bankId)
    }
}
