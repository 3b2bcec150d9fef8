/*
 * Provides the Plus payment objects to the dependency graph: the payment core, a payment methods
 * facade and an adapter provider that ties them to the payment UI. Each provider fills a builder,
 * checks its required fields by name and then constructs the object from the checked values. The
 * account state from PlusAccountProvider feeds both the core and the facade, and the theme in each
 * is a fixed flow holding AUTO. The adapter provider takes the core and the facade as inputs, so
 * it depends on the other two providers.
 */
package ru.yandex.mobile.gasstations.di.module.plus

import android.content.Context
import com.yandex.plus.metrica.api.PlusMetricaV6Provider
import com.yandex.plus.pay.PlusPay
import com.yandex.plus.pay.ui.core.PlusPayUI
import com.yandex.plus.paymentsdk.api.PaymentSdkFacadesFactory
import com.yandex.plus.ui.core.theme.PlusTheme
import dagger.Module
import dagger.Provides
import flows.stateFlowOf
import payconfig.PlusPayBuilder
import paymentmethods.PaymentMethodsFacade
import payui.PlusPayUiConfig
import pluspay.PlusPaySdkAdapterProvider
import redirecturl.AuthorizationUrlProvider
import ru.yandex.mobile.gasstations.utils.plus.PlusAccountProvider
import ru.yandex.mobile.gasstations.utils.plus.PlusImageLoaderImpl
import sdkadapter.SdkAdapterProviderImpl
import tarifficator.TarifficatorPaymentFragmentFactoryImpl
import theme.DefaultThemeProvider

@Module
internal class PlusPayModule {
    @Provides
    fun providePlusPay(
            context: Context,
            plusAccountProvider: PlusAccountProvider
    ): PlusPay {
        // Service name and source are both set to the same non-blank value here, so the source
        // fallback below does not change anything with this config.
        val config = PlusPayBuilder()
        config.context = context
        config.serviceName = "zapravki"
        config.source = "zapravki"
        config.clientSubSource = "android"
        // The provider's account state is handed over as is; the payment methods facade below
        // takes the same one.
        config.accountProvider = plusAccountProvider.accountState
        config.metricaProvider = PlusMetricaV6Provider

        // Required fields are checked in order: context, serviceName, metricaProvider,
        // clientSubSource, then accountProvider.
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
        // The resolved source is passed, not config.source, so a blank source would reach create
        // as the service name.
        return PlusPay.create(
                plusContext,
                accountProvider,
                serviceName,
                source,
                clientSubSource,
                metricaProvider
        )
    }

    /**
     * Both arguments to SdkAdapterProviderImpl are deferred lambdas: the first only returns the
     * core, and the second builds a new payment UI each time it is invoked.
     */
    @Suppress("LongParameterList")
    @Provides
    fun providePlusPaySdkAdapterProvider(
            plusPay: PlusPay,
            imageLoader: PlusImageLoaderImpl,
            authorizationUrlProvider: AuthorizationUrlProvider,
            plusPaymentMethodsFacade: PaymentMethodsFacade
    ): PlusPaySdkAdapterProvider = SdkAdapterProviderImpl(
            { plusPay },
            {
                PlusPayUI.create {
                    this.plusPay = plusPay
                    this.authorizationUrlProvider = authorizationUrlProvider
                    // The UI config builder is filled first and then checked field by field; the
                    // listener is passed on without a check.
                    val uiConfigBuilder = PlusPayUiConfig.Builder().apply {
                        tarifficatorPaymentFragmentFactory = TarifficatorPaymentFragmentFactoryImpl()
                        this.imageLoader = imageLoader
                        // This theme flow is separate from the facade's own AUTO flow made in the
                        // provider below.
                        themeStateFlow = stateFlowOf(PlusTheme.AUTO)
                        paymentMethodsFacade = plusPaymentMethodsFacade
                    }
                    val themeFlow = uiConfigBuilder.themeStateFlow
                    PlusPayUiConfig.Builder.checkRequired(themeFlow, "themeStateFlow")
                    val methodsFacade = uiConfigBuilder.paymentMethodsFacade
                    PlusPayUiConfig.Builder.checkRequired(methodsFacade, "paymentMethodsFacade")
                    val fragmentFactory = uiConfigBuilder.tarifficatorPaymentFragmentFactory
                    PlusPayUiConfig.Builder.checkRequired(fragmentFactory, "tarifficatorPaymentFragmentFactory")
                    val loader = uiConfigBuilder.imageLoader
                    PlusPayUiConfig.Builder.checkRequired(loader, "imageLoader")
                    // Only values that passed their checks go into the config, in the order the
                    // PlusPayUiConfig constructor takes them.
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
        // The builder's environmentProvider is left at its default and passed on unchecked; the
        // other three fields are required.
        val builder = PaymentSdkFacadesFactory.Builder().apply {
            accountFlow = plusAccountProvider.accountState
            themeFlow = stateFlowOf(PlusTheme.AUTO)
            themeProvider = DefaultThemeProvider()
        }
        val themeProvider = builder.themeProvider
        PaymentSdkFacadesFactory.Builder.checkRequired(themeProvider, "themeProvider")
        val themeFlow = builder.themeFlow
        PaymentSdkFacadesFactory.Builder.checkRequired(themeFlow, "themeFlow")
        val accountFlow = builder.accountFlow
        PaymentSdkFacadesFactory.Builder.checkRequired(accountFlow, "accountFlow")
        // The checked values are passed in constructor order: theme provider, environment, theme
        // flow, then account flow.
        val paymentSdk = PaymentSdkFacadesFactory(themeProvider, builder.environmentProvider, themeFlow, accountFlow)
        // The facade is made once here, when it is provided.
        return paymentSdk.paymentMethodsFacade()
    }
}
