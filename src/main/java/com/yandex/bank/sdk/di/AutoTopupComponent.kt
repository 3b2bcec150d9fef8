package com.yandex.bank.sdk.di

import analytics.AutoTopupAnalyticsInteractor
import com.github.terrakok.cicerone.Screen
import com.github.terrakok.cicerone.androidx.FragmentScreen
import com.yandex.bank.core.navigation.toBundle
import com.yandex.bank.feature.autotopup.internal.data.AutoTopupSetupRepository
import com.yandex.bank.feature.autotopup.internal.domain.AutoTopupSetupInteractor
import com.yandex.bank.feature.autotopup.internal.domain.entities.AutoTopupRequestStatusPollingOption
import com.yandex.bank.feature.autotopup.internal.network.AutoTopupApi
import com.yandex.bank.feature.autotopup.internal.presentation.result.AutoTopupResultFragment
import com.yandex.bank.feature.autotopup.internal.presentation.result.AutoTopupResultParams
import com.yandex.bank.feature.autotopup.internal.presentation.result.AutoTopupResultViewModel
import com.yandex.bank.feature.autotopup.internal.presentation.setup.AutoTopupSetupFragment
import com.yandex.bank.feature.autotopup.internal.presentation.setup.AutoTopupSetupParams
import com.yandex.bank.feature.autotopup.internal.presentation.setup.AutoTopupSetupViewModel
import com.yandex.bank.sdk.screens.registration.codeconfirmation.presentation.CodeConfirmationParams
import deeplinks.LocalDeeplinkResolver
import navigation.Router
import ru.yandex.mobile.gasstations.R
import setupstate.AutoTopupSetupViewStateMapper
import storage.CommonStorage

/**
 * The auto top-up setup's graph: the settings are loaded, checked and saved on the SDK's server; a saved auto top-up's
 * result takes the setup's place until its request settles, then returns the user to the screen that opened the setup. A save the server holds back opens the SDK's code check
 * ([secondFactorScreen]), whose token the setup saves again with.
 */
internal class AutoTopupComponent(
    private val sdkComponent: SdkComponent,
    private val router: Router,
    private val secondFactorScreen: (CodeConfirmationParams.SecondFactor) -> Screen,
) {

    private val repository = AutoTopupSetupRepository(sdkComponent.retrofit.create(AutoTopupApi::class.java))

    private val interactorFactory = AutoTopupSetupInteractor.Factory { scope -> AutoTopupSetupInteractor(scope, repository, sdkComponent.remoteConfig) }

    private val viewModelFactory = object : AutoTopupSetupViewModel.Factory {
        override fun create(params: AutoTopupSetupParams) = AutoTopupSetupViewModel(
            params = params,
            router = router,
            context = sdkComponent.context,
            secondFactorScreenProvider = { _, token ->
                secondFactorScreen(CodeConfirmationParams.SecondFactor(AutoTopupSetupFragment.SECOND_FACTOR_KEY, token))
            },
            localDeeplinkResolver = LocalDeeplinkResolver(),
            autoTopupNavigationHelper = { request, isNew -> router.replaceScreen(resultScreen(request.requestId, isNew)) },
            analyticsInteractor = AutoTopupAnalyticsInteractor(sdkComponent.analyticsReporter),
            commonStorage = CommonStorage(sdkComponent.context),
            mapper = AutoTopupSetupViewStateMapper(),
            interactorFactory = interactorFactory,
        )
    }

    /** A new auto top-up is waited for longer than a change of one. */
    private fun resultScreen(requestId: String, isNew: Boolean) = FragmentScreen("AutoTopupResult") {
        val title = sdkComponent.context.getString(if (isNew) R.string.bank_sdk_auto_topup_result_created else R.string.bank_sdk_auto_topup_result_updated)
        val pollingOption = if (isNew) AutoTopupRequestStatusPollingOption.LONG else AutoTopupRequestStatusPollingOption.SHORT
        AutoTopupResultFragment { params -> AutoTopupResultViewModel(params, router, interactorFactory, pollingOption) }
            .apply { arguments = AutoTopupResultParams.Polling(requestId, null, title, null).toBundle() }
    }

    fun fragment(params: AutoTopupSetupParams) = AutoTopupSetupFragment(viewModelFactory).apply { arguments = params.toBundle() }
}
