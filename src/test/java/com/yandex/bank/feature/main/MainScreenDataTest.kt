package com.yandex.bank.feature.main

import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.sdk.BankSdkTestHost
import com.yandex.bank.sdk.api.YandexBankSdk
import com.yandex.bank.sdk.di.MainComponent
import java.math.BigDecimal
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainScreenDataTest {

    private val host = BankSdkTestHost()

    @After
    fun tearDown() = host.close()

    private fun load() = runBlocking { MainComponent(YandexBankSdk.daggerSdkComponent).mainScreenDataInteractor.getMainScreenData() }

    @Test
    fun productsScreenShowsTheAccountWithItsBalance() {
        host.server.deposit(host.uid, BigDecimal(500))

        val product = load().getOrThrow().products.single()
        assertEquals("agreement-${host.uid}", product.agreementId)
        assertEquals(Text.constant("500 ₽"), product.title)
        assertEquals("bank://screen.open/transactions?agreement_id=agreement-${host.uid}", product.action)
    }

    @Test
    fun signedOutUserGetsAFailure() {
        host.uidFlow.value = null
        assertTrue(load().isFailure)
    }
}
