/*
 * Builds the enrolment screen. fragment(params) creates an FpsPayEnrollFragment with the
 * view-model factory and the shared second-factor screens, and puts params into its arguments
 * bundle. For each set of screen params, the factory creates a repository on the SDK's
 * Transfer2Api, bound to params.tokenIntentId, and passes on the router, the deeplink resolver and
 * analytics. The link back is not fixed at build time: DashboardConfig's lambda reads the prefix
 * from the remote config through returnDeeplink each time it runs.
 */
package com.yandex.bank.sdk.di

import com.github.terrakok.cicerone.Screen
import com.yandex.bank.core.navigation.toBundle
import com.yandex.bank.feature.transfer.version2.internal.network.Transfer2Api
import com.yandex.bank.feature.transfer.version2.internal.screens.fpspay.data.FpsPayRepository
import com.yandex.bank.feature.transfer.version2.internal.screens.fpspay.presentation.FpsPayEnrollFragment
import com.yandex.bank.feature.transfer.version2.internal.screens.fpspay.presentation.FpsPayEnrollViewModel
import com.yandex.bank.feature.transfer.version2.internal.screens.fpspay.presentation.FpsPayScreenParams
import com.yandex.bank.feature.transfer.version2.internal.screens.fpspay.presentation.FpsPayStateMapper
import com.yandex.bank.sdk.rconfig.configs.FpsPayReturnDeeplink
import com.yandex.bank.sdk.rconfig.configs.dataFlag
import com.yandex.bank.sdk.screens.registration.codeconfirmation.presentation.CodeConfirmationParams
import deeplinks.DeeplinkResolver
import com.yandex.bank.feature.transfer.version2.api.DashboardConfig
import com.yandex.bank.feature.transfer.version2.api.NavigationHelper
import navigation.Router
import com.yandex.bank.feature.transfer.version2.internal.screens.fpspay.data.FpsPayAnalytics

/**
 * The SBPay enrolment screen's graph, opened by the SBPay app for its request: the user's accounts through the SDK's
 * network, a second factor the server asks for checked by [secondFactorScreen], and the way back to the SBPay app
 * from the remote config.
 */
internal class FpsPayComponent(
    private val sdkComponent: SdkComponent,
    private val router: Router,
    private val deeplinkResolver: DeeplinkResolver,
    private val secondFactorScreen: (CodeConfirmationParams.SecondFactor) -> Screen,
) {

    /**
     * One SecondFactorTransferScreens is handed to both the fragment and its view model, so both
     * use the same wrapper around secondFactorScreen.
     */
    private val twoFactorScreenProvider = SecondFactorTransferScreens(secondFactorScreen)

    /**
     * Flag key and its default payload; the view model sees only the payload's prefix, through the
     * DashboardConfig below.
     */
    private val returnDeeplink = dataFlag("bank_fps_pay_return_deeplink", FpsPayReturnDeeplink("sbpay://enroll"))

    private val factory = object : FpsPayEnrollViewModel.Factory {
        // A new repository is made for each view model because it is tied to that screen's
        // tokenIntentId; the mapper and analytics wrapper are also new for each create call.
        override fun create(screenParams: FpsPayScreenParams) = FpsPayEnrollViewModel(
            FpsPayStateMapper(),
            screenParams,
            FpsPayRepository(sdkComponent.retrofit.create(Transfer2Api::class.java), screenParams.tokenIntentId),
            deeplinkResolver,
            DashboardConfig { sdkComponent.remoteConfig.getExperiment(returnDeeplink).data.prefix },
            twoFactorScreenProvider,
            router,
            FpsPayAnalytics(sdkComponent.analytics()),
            object : NavigationHelper {}
        )
    }

    fun fragment(params: FpsPayScreenParams) = FpsPayEnrollFragment(factory, twoFactorScreenProvider).apply { arguments = params.toBundle() }
}
