package com.yandex.bank.feature.main

import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.deeplink.api.BaseDeeplinkAction
import com.yandex.bank.feature.main.api.MainScreenParams
import com.yandex.bank.sdk.BankSdkTestHost
import com.yandex.bank.sdk.api.YandexBankSdk
import com.yandex.bank.sdk.di.MainComponent
import com.yandex.bank.sdk.screens.initial.deeplink.DeeplinkAction
import deeplinks.DeeplinkParser
import deeplinks.DeeplinkResolver
import eo.SideEffect
import java.math.BigDecimal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import loading.LoadingState
import mainstate.ShowErrorToast
import navigation.Router
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainViewModelTest {

    private val host = BankSdkTestHost()

    private val opened = mutableListOf<BaseDeeplinkAction>()

    private fun newViewModel() = MainComponent(YandexBankSdk.daggerSdkComponent)
        .viewModelFactory(Router(), DeeplinkResolver(DeeplinkParser()) { opened += it.action }) { null }
        .create2(MainScreenParams())

    private val viewModel = newViewModel()

    private val effects = mutableListOf<SideEffect>()

    init {
        CoroutineScope(Dispatchers.Main.immediate).launch { viewModel.sideEffects.collect { effects += it } }
    }

    @After
    fun tearDown() = host.close()

    private fun viewState() = runBlocking { viewModel.viewStates.first() }

    private fun loadAndWait() {
        viewModel.loadData()
        host.idleUntil { viewModel.getState().products !is LoadingState.Loading }
    }

    @Test
    fun loadShowsTheAccountWithItsBalance() {
        host.server.deposit(host.uid, BigDecimal(500))
        loadAndWait()

        assertTrue(viewState().isContentVisible)
        assertEquals(Text.constant("500 ₽"), viewState().products.single().title)
    }

    @Test
    fun firstLoadFailingShowsTheErrorAndRefreshLoads() {
        host.uidFlow.value = null
        loadAndWait()
        assertTrue(viewState().isError && !viewState().isContentVisible)

        host.uidFlow.value = host.uid
        host.server.deposit(host.uid, BigDecimal(300))
        loadAndWait()
        assertEquals(Text.constant("300 ₽"), viewState().products.single().title)
    }

    @Test
    fun failingRefreshKeepsTheProductsAndTellsTheUser() {
        host.server.deposit(host.uid, BigDecimal(500))
        loadAndWait()

        host.uidFlow.value = null
        viewModel.loadData()
        host.idleUntil { effects.any { it is ShowErrorToast } }
        assertTrue(viewState().isContentVisible && !viewState().isError)
        assertEquals(Text.constant("500 ₽"), viewState().products.single().title)
    }

    @Test
    fun fullScreenBannerOpensOnceAndIsMarkedRead() {
        host.server.putFullScreen(host.uid, "event-1", "bank://screen.open/savings")
        loadAndWait()
        host.idleUntil { host.server.readEvents[host.uid].orEmpty().contains("event-1") }
        assertEquals(listOf<BaseDeeplinkAction>(DeeplinkAction.SavingsDashboard), opened)
        assertTrue(viewModel.getState().isFullScreenBannerShown)

        // Read, the server shows it no more: a new products screen opens nothing.
        val next = newViewModel()
        next.loadData()
        host.idleUntil { next.getState().products !is LoadingState.Loading }
        assertEquals(1, opened.size)
    }
}
