package com.yandex.bank.feature.transfer

import com.yandex.bank.core.common.data.network.dto.Money
import com.yandex.bank.core.utils.outcome.Outcome
import com.yandex.bank.feature.transfer.version2.api.TransferDirection
import com.yandex.bank.feature.transfer.version2.api.TransferMainScreenArguments
import com.yandex.bank.feature.transfer.version2.internal.data.Transfer2Repository
import com.yandex.bank.feature.transfer.version2.internal.network.Transfer2Api
import com.yandex.bank.feature.transfer.version2.internal.network.dto.GeneralTransferType
import com.yandex.bank.feature.transfer.version2.internal.network.dto.SelfTransferRequest
import com.yandex.bank.feature.transfer.version2.internal.network.dto.TransferRequest
import com.yandex.bank.sdk.BankSdkTestHost
import com.yandex.bank.sdk.api.YandexBankSdk
import deeplinks.DeeplinkParser
import java.math.BigDecimal
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import qrpayments.AgreementIdProvider

/**
 * Version 2's transfer calls as its repository makes them: the form's page of the user's account (the one the SDK
 * names when the link names none) with a button to each of the user's other accounts, and a transfer between them
 * held for a second factor; a signed confirmation without its hmac is refused before it is sent.
 */
@RunWith(RobolectricTestRunner::class)
class Transfer2RepositoryTest {

    private val host = BankSdkTestHost()

    private val mainAgreement = "agreement-${host.uid}"

    private val repository = Transfer2Repository(
        YandexBankSdk.daggerSdkComponent.retrofit.create(Transfer2Api::class.java),
        DeeplinkParser(),
        object : AgreementIdProvider {
            override suspend fun agreementId() = Result.success(mainAgreement)
        }
    )

    @After
    fun tearDown() = host.close()

    private fun transfer(amount: String) = TransferRequest(
        type = GeneralTransferType.SELF,
        selfTransfer = SelfTransferRequest(mainAgreement, "savings-1", Money(BigDecimal(amount)))
    )

    @Test
    fun pageOffersTheOtherAccountsAndATransferToOneWaitsForTheSecondFactor() = runBlocking {
        host.server.deposit(host.uid, BigDecimal(1000))
        host.server.addSavingsAccount(host.uid, "savings-1", "Копилка")

        val page = (repository.getTransferMainData(TransferMainScreenArguments(TransferDirection.TRANSFER, null, null, null))
            .getOrThrow() as Outcome.Success).value
        val account = page.accounts.single()
        assertEquals(mainAgreement, account.id)
        assertEquals(listOf("savings-1"), account.buttons.mapNotNull { it.selfTransferPayload?.targetAgreementId })

        val check = (repository.checkTransfer(transfer("500"), "check-token").getOrThrow() as Outcome.Success).value
        assertTrue(check.transferAllowed)
        val confirm = repository.confirmTransfer(transfer("500"), "", "", "confirm-token", "").getOrThrow()
        assertTrue(confirm is Outcome.TwoFactorRequired)

        assertTrue(repository.confirmTransferV2(transfer("500"), "", "", "confirm-token", null, "").isFailure)
        assertEquals(emptyList<Any>(), host.server.sentSelfTransfers(host.uid))
        assertEquals(0, BigDecimal(1000).compareTo(host.server.balance(host.uid)))
    }
}
