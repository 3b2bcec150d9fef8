package com.yandex.bank.sdk.api

import android.net.Uri
import banksdk.BankSdkState
import com.yandex.bank.core.common.domain.entities.MoneyEntity
import com.yandex.bank.sdk.di.SdkComponent
import deeplinks.DeeplinkParser
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The bank SDK's entry point for the host: init once, then open screens by link and read the
 * balance.
 */
object YandexBankSdk {

    private var component: SdkComponent? = null

    private val state = MutableStateFlow<BankSdkState>(BankSdkState.NotInitialized)

    private val deeplinkParser = DeeplinkParser()

    /**
     * Throws until [init] has run.
     */
    @JvmStatic
    val daggerSdkComponent: SdkComponent
        get() = checkNotNull(component) { "YandexBankSdk.init has not been called" }

    @JvmStatic
    fun init(dependencies: SdkInitDependencies) {
        component = SdkComponent(dependencies)
        state.value = BankSdkState.Loading
    }

    /**
     * The screen a link opens, or null when the SDK does not know the link.
     */
    @JvmStatic
    fun resolveUri(uri: Uri): YandexBankSdkScreenIntent? =
        deeplinkParser.parse(uri)?.let { YandexBankSdkScreenIntent.Deeplink(it) }

    /**
     * Asks the server for the balance of the user's account; the result also goes to
     * [observeStateChanges].
     */
    suspend fun updateBalance(): Result<MoneyEntity> {
        val result = daggerSdkComponent.getBalanceInteractor.request(withLoader = true).map { it.balance }
        state.value = result.fold({ BankSdkState.Loaded(it) }, { BankSdkState.Failed(it) })
        return result
    }

    fun observeStateChanges(): StateFlow<BankSdkState> = state
}
