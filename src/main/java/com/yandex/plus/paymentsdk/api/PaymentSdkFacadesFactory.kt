package com.yandex.plus.paymentsdk.api

import com.yandex.plus.core.account.UserState
import com.yandex.plus.ui.core.theme.PlusTheme
import environment.EnvironmentProvider
import kotlinx.coroutines.flow.StateFlow
import paymentfacade.PaymentMethodsFacadeImpl
import paymentmethods.PaymentMethodsFacade
import theme.ThemeProvider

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
}
