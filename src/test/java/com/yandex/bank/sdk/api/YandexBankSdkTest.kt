package com.yandex.bank.sdk.api

import android.net.Uri
import org.robolectric.RuntimeEnvironment
import bankauth.BankUserTokenLoader
import bankserver.BankServer
import banksdk.BankSdkState
import com.yandex.bank.core.utils.ext.ErrorResponseException
import com.yandex.bank.feature.deeplink.api.DeeplinkNavigation
import com.yandex.bank.sdk.api.entities.YandexBankSdkTheme
import com.yandex.bank.sdk.screens.initial.deeplink.DeeplinkAction
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sdkenvironment.SdkEnvironment
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class YandexBankSdkTest {

    private val server = BankServer.start()
    private val uid = MutableStateFlow<Long?>(null)

    @Before
    fun setUp() {
        System.setProperty(SdkEnvironment.BASE_URL_PROPERTY, server.url)
        YandexBankSdk.init(
            SdkInitDependencies(
                RuntimeEnvironment.getApplication(),
                object : BankUserTokenLoader {
                    override fun requestNewToken(uid: Long, clientId: String, secretId: String) = ""
                    override fun setToken(token: String) = Unit
                    override fun getTokenFlow() = uid
                },
                SdkEnvironment.Production,
                { "ru" },
                { "test" },
                MutableStateFlow(YandexBankSdkTheme.LIGHT)
            )
        )
    }

    @After
    fun tearDown() {
        System.clearProperty(SdkEnvironment.BASE_URL_PROPERTY)
        server.close()
    }

    @Test
    fun updateBalanceReadsTheAccountFromTheServer() = runBlocking {
        uid.value = 42L
        server.deposit(42L, BigDecimal("150.50"))

        val money = YandexBankSdk.updateBalance().getOrThrow()

        assertEquals(BigDecimal("150.50"), money.amount)
        assertEquals("RUB", money.currency)
        assertEquals(BankSdkState.Loaded(money), YandexBankSdk.observeStateChanges().value)
    }

    @Test
    fun updateBalanceWithoutSignedInUserFails() = runBlocking {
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
