package com.yandex.bank.sdk.di

import analytics.AutoTopupAnalyticsInteractor
import com.yandex.bank.core.navigation.toBundle
import com.yandex.bank.feature.autotopup.internal.data.AutoTopupSetupRepository
import com.yandex.bank.feature.autotopup.internal.domain.AutoTopupSetupInteractor
import com.yandex.bank.feature.autotopup.internal.network.AutoTopupApi
import com.yandex.bank.feature.autotopup.internal.presentation.setup.AutoTopupSetupFragment
import com.yandex.bank.feature.autotopup.internal.presentation.setup.AutoTopupSetupParams
import com.yandex.bank.feature.autotopup.internal.presentation.setup.AutoTopupSetupViewModel
import deeplinks.LocalDeeplinkResolver
import navigation.Router
import setupstate.AutoTopupSetupViewStateMapper
import storage.CommonStorage

/**
 * The auto top-up setup's graph: the settings are loaded, checked and saved on the SDK's server; a saved auto top-up
 * returns the user to the screen that opened the setup.
 */
internal class AutoTopupComponent(private val sdkComponent: SdkComponent, private val router: Router) {

    private val repository = AutoTopupSetupRepository(sdkComponent.retrofit.create(AutoTopupApi::class.java))

    private val viewModelFactory = object : AutoTopupSetupViewModel.Factory {
        override fun create(params: AutoTopupSetupParams) = AutoTopupSetupViewModel(
            params = params,
            router = router,
            context = sdkComponent.context,
            // The server asks no second factor to save an auto top-up.
            secondFactorScreenProvider = { _, _ -> throw UnsupportedOperationException("No second factor for auto top-up") },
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
