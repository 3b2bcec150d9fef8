package com.yandex.bank.feature.qr

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.yandex.bank.core.common.data.network.dto.Money
import com.yandex.bank.core.utils.IdempotencyTokenManager
import com.yandex.bank.core.utils.outcome.Outcome
import com.yandex.bank.feature.qr.payments.internal.screens.amount.domain.CheckEntity
import com.yandex.bank.feature.qr.payments.internal.screens.result.data.entities.QrPaymentsResultEntity
import com.yandex.bank.feature.qr.payments.internal.screens.result.data.entities.ResultStatus
import com.yandex.bank.feature.qr.payments.internal.screens.subscription.data.entities.QrPaymentsStatusEntity
import com.yandex.bank.feature.qr.payments.internal.screens.subscription.data.entities.SubscriptionStatus
import com.yandex.bank.sdk.BankSdkTestHost
import com.yandex.bank.sdk.api.YandexBankSdk
import com.yandex.bank.sdk.di.QrPaymentsComponent
import deeplinks.DeeplinkParser
import deeplinks.DeeplinkResolver
import java.math.BigDecimal
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import navigation.Router
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import qrpaymentinfo.PaymentInfoData
import results.BanksResult
import ru.yandex.mobile.gasstations.R

/** A scanned SBP code paid from the account (its amount checked first), and a merchant's subscription confirmed. */
@RunWith(RobolectricTestRunner::class)
class QrPaymentTest {

    private val host = BankSdkTestHost()
    private val component = QrPaymentsComponent(YandexBankSdk.daggerSdkComponent, Router(), DeeplinkResolver(DeeplinkParser()) {}) { error(it) }
    private val agreementId get() = runBlocking { YandexBankSdk.daggerSdkComponent.agreementsRepository.getAgreement().getOrThrow().id }

    init {
        host.server.deposit(host.uid, BigDecimal(500))
        host.server.addQrCode(CODE, "Кофейня")
    }

    @After
    fun tearDown() = host.close()

    private fun check(amount: Int) = runBlocking {
        component.interactorFactory.create("scan-1").checkPayment(CODE, Money(BigDecimal(amount), "RUB"), agreementId, IdempotencyTokenManager()).getOrThrow()
    }

    /** What the payment of [amount] came to, as the result screen is told it, step by step. */
    private fun pay(amount: Int) = runBlocking {
        component.resultInteractorFactory.create("scan-1", IdempotencyTokenManager())
            .getResultV2(null, Money(BigDecimal(amount), "RUB"), CODE, "op-1").toList()
    }

    private fun finalStatus(amount: Int) = (pay(amount).last() as Outcome.Success<QrPaymentsResultEntity>).value

    private fun allowed(amount: Int) = (check(amount) as BanksResult.Success<CheckEntity>).value.isPaymentAllowed

    @Test
    fun scannedCodeIsPaidFromTheAccount() {
        val info = runBlocking { component.interactorFactory.create("scan-1").getPaymentInfo(CODE, IdempotencyTokenManager()).getOrThrow() }
        assertTrue(info.data is PaymentInfoData.Payment)
        assertTrue(allowed(300))
        val transactions = host.server.transactions(host.uid).size

        val result = finalStatus(300)
        assertEquals(ResultStatus.SUCCESS to "Оплачено", result.status to result.title)
        assertEquals(BigDecimal(200), host.server.balance(host.uid))
        assertEquals(transactions + 1, host.server.transactions(host.uid).size)
    }

    @Test
    fun amountOverTheLimitIsRefusedAndOneOverTheBalanceFails() {
        assertEquals(BanksResult.Failure("Сумма больше лимита", "Можно оплатить до 50000 ₽"), check(60_000))
        assertTrue(pay(60_000).single() is Outcome.Failure)
        assertEquals(false, allowed(800))

        val result = finalStatus(800)
        assertEquals(ResultStatus.FAILED to "Недостаточно средств", result.status to result.title)
        assertEquals(BigDecimal(500), host.server.balance(host.uid))
        assertEquals(1, host.server.transactions(host.uid).size)
    }

    @Test
    fun confirmedSubscriptionIsKeptAndListedAndAPaymentCodeIsNoSubscription() {
        host.server.addQrCode(SUBSCRIPTION, "Каршеринг", subscription = true)
        fun subscribe(link: String) = runBlocking {
            component.subscriptionInteractorFactory("scan-2").create(link, IdempotencyTokenManager()).subscribe("op-2", null, null, null).toList()
        }
        assertEquals(listOf(Outcome.Success(QrPaymentsStatusEntity(SubscriptionStatus.FAILED, "Это не подписка"))), subscribe(CODE))
        assertEquals(listOf(Outcome.Success(QrPaymentsStatusEntity(SubscriptionStatus.SUCCESS, "Подписка подключена"))), subscribe(SUBSCRIPTION))

        host.open("bank://screen.open/qr_subscriptions")
        val list = host.view(R.id.subscriptionsList) as RecyclerView
        host.idleUntil { (0 until list.childCount).any { list.getChildAt(it).findViewById<TextView>(R.id.merchantName)?.text?.toString() == "Каршеринг" } }
        assertEquals(1, host.server.subscriptions(host.uid).size)
    }

    private companion object {
        const val CODE = "https://qr.nspk.test/AD100"
        const val SUBSCRIPTION = "https://qr.nspk.test/SUB1"
    }
}
