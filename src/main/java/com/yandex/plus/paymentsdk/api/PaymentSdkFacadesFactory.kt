package com.yandex.plus.paymentsdk.api

import com.yandex.plus.core.account.UserState
import com.yandex.plus.core.config.Environment
import com.yandex.plus.ui.core.theme.PlusTheme
import environment.EnvironmentProvider
import kotlinx.coroutines.flow.StateFlow
import paymentfacade.PaymentMethodsFacadeImpl
import paymentmethods.PaymentMethodsFacade
import theme.ThemeProvider
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

/** The plus SDKs' facades over the payment SDK for the account of [accountFlow]: the host's card choice. */
class PaymentSdkFacadesFactory(
    themeProvider: ThemeProvider,
    environmentProvider: EnvironmentProvider,
    val themeFlow: StateFlow<PlusTheme>,
    accountFlow: StateFlow<UserState>,
) {
    private val paymentKitFactory = lazy(PaymentKitFactoryProvider(environmentProvider, themeProvider, this, accountFlow))
    private val paymentMethodsMapper = lazy(PaymentMethodsMapperFactory)
    private val startForResultHelper = lazy(StartForResultHelperFactory)

    /** The card choice through the payment SDK's list of the payer's methods. */
    fun paymentMethodsFacade(): PaymentMethodsFacade =
        PaymentMethodsFacadeImpl(paymentKitFactory.value, paymentMethodsMapper.value, startForResultHelper.value)

    /** The host's settings of the facades; the environment is production unless the host sets one. */
    class Builder {
        var themeProvider: ThemeProvider? = null
        var environmentProvider: EnvironmentProvider = object : EnvironmentProvider {
            override val environment = Environment.PRODUCTION
        }
        var themeFlow: StateFlow<PlusTheme>? = null
        var accountFlow: StateFlow<UserState>? = null

        companion object {
            /** Fails naming the setting [name] when its [value] is not set. */
            @OptIn(ExperimentalContracts::class)
            fun checkRequired(value: Any?, name: String) {
                contract { returns() implies (value != null) }
                requireNotNull(value) { "$name is required" }
            }
        }
    }
}
