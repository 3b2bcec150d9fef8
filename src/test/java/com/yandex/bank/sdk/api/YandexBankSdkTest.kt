package com.yandex.bank.sdk.api

import android.net.Uri
import banksdk.BankSdkState
import com.yandex.bank.sdk.BankSdkTestHost
import com.yandex.bank.core.utils.ext.ErrorResponseException
import com.yandex.bank.feature.deeplink.api.DeeplinkNavigation
import com.yandex.bank.sdk.screens.initial.deeplink.DeeplinkAction
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class YandexBankSdkTest {

    private val host = BankSdkTestHost()
    private val server = host.server

    @After
    fun tearDown() = host.close()

    @Test
    fun updateBalanceReadsTheAccountFromTheServer() = runBlocking {
        server.deposit(42L, BigDecimal("150.50"))

        val money = YandexBankSdk.updateBalance().getOrThrow()

        assertEquals(BigDecimal("150.50"), money.amount)
        assertEquals("RUB", money.currency)
        assertEquals(BankSdkState.Loaded(money), YandexBankSdk.observeStateChanges().value)
    }

    @Test
    fun updateBalanceWithoutSignedInUserFails() = runBlocking {
        host.uidFlow.value = null
        val result = YandexBankSdk.updateBalance()

        assertEquals(401, (result.exceptionOrNull() as ErrorResponseException).errorResponse.code)
        assertTrue(YandexBankSdk.observeStateChanges().value is BankSdkState.Failed)
    }

    @Test
    fun resolveUriReadsScreenLinksOnly() {
        val intent = YandexBankSdk.resolveUri(
            Uri.parse("bank://screen.open/transaction?id=t1&navigation=replace_root&fallback=bank%3A%2F%2Fscreen.open%2Fproducts")
        ) as YandexBankSdkScreenIntent.Deeplink

        assertEquals(DeeplinkAction.Transaction("t1"), intent.deeplink.action)
        assertEquals(DeeplinkNavigation.ReplaceRoot, intent.deeplink.navigation)
        assertEquals(DeeplinkAction.Products, intent.deeplink.fallback?.action)
        assertNull(YandexBankSdk.resolveUri(Uri.parse("bank://screen.open/transaction")))
        assertNull(YandexBankSdk.resolveUri(Uri.parse("banksdk://screen.open/products")))
        assertNull(YandexBankSdk.resolveUri(Uri.parse("https://example.org/products")))
    }
}
