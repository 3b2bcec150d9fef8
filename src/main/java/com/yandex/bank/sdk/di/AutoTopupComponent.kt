package com.yandex.bank.sdk.di

import analytics.AutoTopupAnalyticsInteractor
import com.github.terrakok.cicerone.Screen
import com.yandex.bank.core.navigation.toBundle
import com.yandex.bank.feature.autotopup.internal.data.AutoTopupSetupRepository
import com.yandex.bank.feature.autotopup.internal.domain.AutoTopupSetupInteractor
import com.yandex.bank.feature.autotopup.internal.network.AutoTopupApi
import com.yandex.bank.feature.autotopup.internal.presentation.setup.AutoTopupSetupFragment
import com.yandex.bank.feature.autotopup.internal.presentation.setup.AutoTopupSetupParams
import com.yandex.bank.feature.autotopup.internal.presentation.setup.AutoTopupSetupViewModel
import com.yandex.bank.sdk.screens.registration.codeconfirmation.presentation.CodeConfirmationParams
import deeplinks.LocalDeeplinkResolver
import navigation.Router
import setupstate.AutoTopupSetupViewStateMapper
import storage.CommonStorage

/**
 * The auto top-up setup's graph: the settings are loaded, checked and saved on the SDK's server; a saved auto top-up
 * returns the user to the screen that opened the setup. A save the server holds back opens the SDK's code check
 * ([secondFactorScreen]), whose token the setup saves again with.
 */
internal class AutoTopupComponent(
    private val sdkComponent: SdkComponent,
    private val router: Router,
    private val secondFactorScreen: (CodeConfirmationParams.SecondFactor) -> Screen,
) {

    private val repository = AutoTopupSetupRepository(sdkComponent.retrofit.create(AutoTopupApi::class.java))

    private val viewModelFactory = object : AutoTopupSetupViewModel.Factory {
        override fun create(params: AutoTopupSetupParams) = AutoTopupSetupViewModel(
            params = params,
            router = router,
            context = sdkComponent.context,
            secondFactorScreenProvider = { _, token ->
                secondFactorScreen(CodeConfirmationParams.SecondFactor(AutoTopupSetupFragment.SECOND_FACTOR_KEY, token))
            },
            localDeeplinkResolver = LocalDeeplinkResolver(),
            autoTopupNavigationHelper = { _, _ -> router.exit() },
            analyticsInteractor = AutoTopupAnalyticsInteractor(sdkComponent.analyticsReporter),
            commonStorage = CommonStorage(sdkComponent.context),
            mapper = AutoTopupSetupViewStateMapper(),
            interactorFactory = { scope -> AutoTopupSetupInteractor(scope, repository, sdkComponent.remoteConfig) },
        )
    }

    fun fragment(params: AutoTopupSetupParams) = AutoTopupSetupFragment(viewModelFactory).apply { arguments = params.toBundle() }
}
