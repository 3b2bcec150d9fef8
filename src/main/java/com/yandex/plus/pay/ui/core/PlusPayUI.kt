package com.yandex.plus.pay.ui.core

import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.ui.core.api.config.PlusPayUIPaymentConfiguration
import account.AccountFlowHolder
import android.content.Context
import com.yandex.plus.core.account.UserState
import com.yandex.plus.pay.PlusPay
import com.yandex.plus.pay.internal.PlusPayImpl
import com.yandex.plus.pay.internal.PlusPayInternal
import com.yandex.plus.pay.ui.core.internal.PlusPayUIImpl
import com.yandex.plus.pay.ui.core.internal.di.PlusPayKoinContext
import com.yandex.plus.pay.ui.core.internal.di.PlusPayUIModules
import com.yandex.plus.ui.core.theme.PlusTheme
import component.ComponentHolder
import imageloader.ImageLoader
import kotlinx.coroutines.flow.StateFlow
import org.koin.android.ext.koin.androidContext
import payconfig.PlusPayConfig
import payui.PlusPayUiConfig
import paymentflow.PaymentFlowResult
import paymentmethods.PaymentMethodsFacade
import redirecturl.AuthorizationUrlProvider
import ru.yandex.mobile.gasstations.R
import payresult.PlusPayPaymentResult
import tarifficatoranalytics.TarifficatorEventsAnalytics

/** The payment UI SDK: runs the payment screens for a composite offer. */
public interface PlusPayUI {

    /** The tarifficator's offer show and click analytics. */
    public val paymentStatus: TarifficatorEventsAnalytics

    /** Runs the payment of [offer] in the screens [configuration] prefers; [trace] goes on from the caller's steps. */
    public suspend fun startPayment(
        offer: PlusPayCompositeOffers.Offer,
        analyticsParams: PlusPayPaymentAnalyticsParams,
        configuration: PlusPayUIPaymentConfiguration,
        trace: PaymentTrace?,
    ): PlusPayPaymentResult

    public fun tarifficatorEventsAnalytics(): TarifficatorEventsAnalytics = paymentStatus

    /** [startPayment] as the home's pay adapter reads it. */
    public suspend fun startCompositePayment(
        actualOffer: PlusPayCompositeOffers.Offer,
        analyticsParams: PlusPayPaymentAnalyticsParams,
        configuration: PlusPayUIPaymentConfiguration,
        paymentTrace: PaymentTrace,
    ): PaymentFlowResult = when (val result = startPayment(actualOffer, analyticsParams, configuration, paymentTrace)) {
        is PlusPayPaymentResult.Success -> PaymentFlowResult.Success
        is PlusPayPaymentResult.Error -> PaymentFlowResult.Error(result.reason)
        PlusPayPaymentResult.Cancel -> PaymentFlowResult.Cancelled
    }

    public companion object {
        private const val KOIN_ID = "PlusPayUI"

        /**
         * The pay UI over [plusPay] (the pay SDK that PlusPay.create gives) for the host's account, its screens
         * choosing cards through [paymentMethodsFacade], loading images through [imageLoader], in the host's [theme].
         */
        public fun init(
            context: Context,
            plusPay: PlusPay,
            accountStateFlow: StateFlow<UserState>,
            paymentMethodsFacade: PaymentMethodsFacade,
            imageLoader: ImageLoader,
            theme: StateFlow<PlusTheme>,
        ): PlusPayUI {
            val sdk = plusPay as PlusPayImpl
            val config = PlusPayConfig(
                ComponentHolder(R.style.PlusPay_Theme_Light, R.style.PlusPay_Theme_Dark),
                theme,
                imageLoader,
            )
            PlusPayKoinContext.initKoin {
                androidContext(context.applicationContext)
                modules(
                    listOf(PlusPayUIModules.dependencies(sdk, config, sdk.logger, AccountFlowHolder(accountStateFlow), paymentMethodsFacade))
                        + PlusPayUIModules.modules(KOIN_ID)
                )
            }
            return PlusPayKoinContext.getKoin().get<PlusPayUIImpl>()
        }

        /** The host's settings of the pay UI, set by [block]. */
        public fun create(block: Builder.() -> Builder): Builder = Builder().block()
    }

    /** The pay UI's settings: the pay SDK it runs over, the host's sign-in links and the screens' config. */
    public class Builder {
        public lateinit var plusPay: PlusPay
        public var authorizationUrlProvider: AuthorizationUrlProvider? = null
        public lateinit var uiConfig: PlusPayUiConfig

        /** The pay UI that [init] makes over [plusPay] with [uiConfig], as the host's pay adapter runs its payments. */
        public fun getAdapter(): PlusPayUI {
            val config = (plusPay as PlusPayInternal).config
            val images = ImageLoader { url -> ImageLoader.ImageRequest { uiConfig.imageLoader.load(url).into(it) } }
            return PlusPayUI.init(config.context, plusPay, config.accountStateFlow, uiConfig.paymentMethodsFacade, images, uiConfig.themeStateFlow)
        }
    }
}
