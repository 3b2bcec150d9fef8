package ru.yandex.mobile.gasstations.di.module.plus

import android.content.Context
import com.yandex.plus.metrica.api.PlusMetricaV6Provider
import com.yandex.plus.ui.core.theme.PlusTheme
import dagger.Module
import dagger.Provides
import flows.stateFlowOf
import payconfig.PlusPayBuilder
import paymentfacade.PaymentMethodsFacadeImpl
import paymentmethods.PaymentMethodsFacade
import payui.AuthorizationUrlProvider
import payui.PlusPayUiConfig
import ru.yandex.mobile.gasstations.utils.plus.PlusAccountProvider
import ru.yandex.mobile.gasstations.utils.plus.PlusImageLoaderImpl
import sdkadapter.SdkAdapterProvider
import sdkadapter.SdkAdapterProviderImpl
import tarifficator.TarifficatorPaymentFragmentFactoryImpl
import theme.DefaultThemeProvider

@Module
class PlusPayModule {
    @Provides
    fun providePlusPay(
            context: Context,
            plusAccountProvider: PlusAccountProvider
    ): com.yandex.plus.pay.a_2 {
        // serviceName and source share one literal, so the blank-source fallback below would yield
        // the same value either way.
        val config = PlusPayBuilder()
        config.context = context
        config.serviceName = "zapravki"
        config.source = "zapravki"
        config.clientSubSource = "android"
        // Both PlusPay and the payment methods facade take their account flow from this provider's
        // accountState.
        config.accountProvider = plusAccountProvider.accountState
        config.metricaProvider = PlusMetricaV6Provider
        config.appId = "zapravki_mobile_app"

        // Required fields are checked in order: context, serviceName, metricaProvider,
        // clientSubSource, then accountProvider; appId and options go through unchecked.
        val plusContext = config.context
        PlusPayBuilder.checkRequired(plusContext, "context")
        val serviceName = config.serviceName
        PlusPayBuilder.checkRequired(serviceName, "serviceName")
        val metricaProvider = config.metricaProvider
        PlusPayBuilder.checkRequired(metricaProvider, "metricaProvider")
        // A missing or blank source falls back to the service name
        val source = config.source?.takeIf { it.isNotBlank() } ?: serviceName
        val clientSubSource = config.clientSubSource
        PlusPayBuilder.checkRequired(clientSubSource, "clientSubSource")
        val accountProvider = config.accountProvider
        PlusPayBuilder.checkRequired(accountProvider, "accountProvider")
        return com.yandex.plus.pay.a_2.a_3.a(
                plusContext,
                serviceName,
                source,
                clientSubSource,
                accountProvider,
                config.appId,
                config.options,
                metricaProvider
        )
    }

    /**
     * PlusPay reaches the adapter through a lambda that always returns the instance injected here.
     */
    @Suppress("LongParameterList")
    @Provides
    fun providePlusPaySdkAdapterProvider(
            plusPay: com.yandex.plus.pay.a_2,
            imageLoader: PlusImageLoaderImpl,
            authorizationUrlProvider: AuthorizationUrlProvider,
            plusPaymentMethodsFacade: PaymentMethodsFacade
    ): SdkAdapterProvider = SdkAdapterProviderImpl(
            { plusPay },
            {
                // Runs each time this lambda is invoked, so every call builds a fresh UI config
                // around the same plusPay instance.
                com.yandex.plus.pay.ui.core.b_2.a_2.a {
                    this.plusPay = plusPay
                    this.authorizationUrlProvider = authorizationUrlProvider
                    val uiConfigBuilder = PlusPayUiConfig.Builder().apply {
                        tarifficatorPaymentFragmentFactory = TarifficatorPaymentFragmentFactoryImpl()
                        this.imageLoader = imageLoader
                        // Theme is fixed to AUTO, the same value given to the payment methods
                        // builder.
                        themeStateFlow = stateFlowOf(PlusTheme.AUTO)
                        paymentMethodsFacade = plusPaymentMethodsFacade
                    }
                    // Four UI fields are checked before the config is built; listener is passed
                    // unchecked.
                    val themeFlow = uiConfigBuilder.themeStateFlow
                    PlusPayUiConfig.Builder.checkRequired(themeFlow, "themeStateFlow")
                    val methodsFacade = uiConfigBuilder.paymentMethodsFacade
                    PlusPayUiConfig.Builder.checkRequired(methodsFacade, "paymentMethodsFacade")
                    val fragmentFactory = uiConfigBuilder.tarifficatorPaymentFragmentFactory
                    PlusPayUiConfig.Builder.checkRequired(fragmentFactory, "tarifficatorPaymentFragmentFactory")
                    val loader = uiConfigBuilder.imageLoader
                    PlusPayUiConfig.Builder.checkRequired(loader, "imageLoader")
                    uiConfig = PlusPayUiConfig(
                            themeFlow,
                            methodsFacade,
                            fragmentFactory,
                            loader,
                            uiConfigBuilder.listener
                    )
                    this
                }.getAdapter()
            }
    )

    @Provides
    fun providePlusPaymentMethodsFacade(
            plusAccountProvider: PlusAccountProvider
    ): PaymentMethodsFacade {
        val builder = com.yandex.plus.paymentsdk.api.a_2.a_3().apply {
            d = plusAccountProvider.accountState
            c = stateFlowOf(PlusTheme.AUTO)
            a = DefaultThemeProvider()
        }
        // Only themeProvider, themeFlow and accountFlow are checked before the payment SDK is
        // constructed.
        val themeProvider = builder.a
        com.yandex.plus.paymentsdk.api.a_2.a_3.a(themeProvider, "themeProvider")
        val themeFlow = builder.c
        com.yandex.plus.paymentsdk.api.a_2.a_3.a(themeFlow, "themeFlow")
        val accountFlow = builder.d
        com.yandex.plus.paymentsdk.api.a_2.a_3.a(accountFlow, "accountFlow")
        val paymentSdk = com.yandex.plus.paymentsdk.api.a_2(themeProvider, builder.b, themeFlow, accountFlow, builder.e)
        // Each value is read once here, when the facade is provided.
        return PaymentMethodsFacadeImpl(
                paymentSdk.d.value,
                paymentSdk.e.value,
                paymentSdk.c.value,
                paymentSdk.a,
                paymentSdk.b.b(),
                paymentSdk.b.a()
        )
    }
}
