package com.yandex.bank.feature.main

import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.main.api.MainScreenParams
import com.yandex.bank.sdk.BankSdkTestHost
import com.yandex.bank.sdk.api.YandexBankSdk
import com.yandex.bank.sdk.di.MainComponent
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

    private fun newViewModel() = MainComponent(YandexBankSdk.daggerSdkComponent)
        .viewModelFactory(Router(), DeeplinkResolver(DeeplinkParser()) {}) { null }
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
    fun failingRefreshKeepsTheProductsAndTellsTheUser() {
        host.server.deposit(host.uid, BigDecimal(500))
        loadAndWait()

        host.signOut()
        viewModel.loadData()
        host.idleUntil { effects.any { it is ShowErrorToast } }
        assertTrue(viewState().isContentVisible && !viewState().isError)
        assertEquals(Text.constant("500 ₽"), viewState().products.single().title)
    }
}
