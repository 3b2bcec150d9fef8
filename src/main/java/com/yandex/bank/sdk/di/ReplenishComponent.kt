package com.yandex.bank.sdk.di

import android.webkit.WebView
import androidx.core.view.doOnAttach
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import applications.ApplicationRepository
import com.github.terrakok.cicerone.Screen
import com.yandex.bank.core.navigation.toBundle
import com.yandex.bank.feature.api.RateAppFeature
import com.yandex.bank.feature.deeplink.api.Deeplink
import com.yandex.bank.feature.transfer.api.SbpProposalResult
import com.yandex.bank.sdk.common.repositiories.user.UserInfoRepository
import com.yandex.bank.sdk.navigation.OpenDefaultScreenCommand
import com.yandex.bank.sdk.navigation.ScenarioResultReceiver
import com.yandex.bank.sdk.screens.common.SimplifiedIdApplicationStatusProvider
import com.yandex.bank.sdk.screens.replenish.data.PaymentMethodsFtbRepository
import com.yandex.bank.sdk.screens.replenish.data.PaymentServerRepository
import com.yandex.bank.sdk.screens.replenish.data.SuggestsServerRepository
import com.yandex.bank.sdk.screens.replenish.data.TopupPaymentApi
import com.yandex.bank.sdk.screens.replenish.domain.interactors.ReplenishInteractor
import com.yandex.bank.sdk.screens.replenish.presentation.ReplenishFragment
import com.yandex.bank.sdk.screens.replenish.presentation.ReplenishScreenParams
import com.yandex.bank.sdk.screens.replenish.presentation.ReplenishViewModel
import com.yandex.bank.sdk.screens.transaction.presentation.BalanceUpdater
import deeplinks.DeeplinkParser
import deeplinks.DeeplinkResolver
import deeplinks.LocalDeeplinkResolver
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import navigation.Router
import paymentsdk.PaymentSdkWebView
import replenishanalytics.ReplenishAnalyticsInteractor
import replenishstate.ReplenishInitialStateProvider
import replenishstate.ReplenishStateMapper
import scopes.AppCoroutineScopes
import settings.SettingsFeature
import transferscreens.TransferScreens
import verification.PaymentMethodVerificationStatusProvider
import verification.Verification
import verification.VerificationStatusProviderImpl

/**
 * The top-up screen's graph: the account's limits, the user's cards and the payment come from the SDK's server; links
 * open with [open] unless the screen handles them itself; [defaultScreen] is what a finished standalone top-up opens; a
 * top-up by SBP is followed on the result screen of [transferScreens].
 */
internal class ReplenishComponent(
    private val sdkComponent: SdkComponent,
    private val router: Router,
    private val scenarioResultReceiver: ScenarioResultReceiver,
    private val open: (Deeplink) -> Unit,
    private val defaultScreen: () -> Screen,
    private val transferScreens: TransferScreens,
) {
    private val scope = MainScope()

    /** The card check (3-D Secure) that the bank's server asks for when it is paid with a card that its bank checks. */
    private val verificationStatusProvider = VerificationStatusProviderImpl()

    private val paymentApi = TopupPaymentApi(sdkComponent.api, scope, verificationStatusProvider)

    /** The SDK takes no simplified identification applications: the user never has one. */
    private val simplifiedIdProvider = object : SimplifiedIdApplicationStatusProvider {
        override fun getId(): String? = null
        override fun isSimplifiedIdApplied() = false
        override fun observeStatus() = flowOf(Unit)
        override suspend fun refreshStatus() = Unit
    }

    /** The SDK asks for no app rating. */
    private val rateAppFeature = object : RateAppFeature {
        override fun requestRating(source: RateAppFeature.Source) = Unit
        override fun showRatingDialog(activity: android.app.Activity, onRated: () -> Unit, onDismissed: () -> Unit) = Unit
    }

    private val interactor = ReplenishInteractor(
        SuggestsServerRepository(sdkComponent.api),
        PaymentMethodsFtbRepository(sdkComponent.api, sdkComponent.remoteConfig),
        PaymentServerRepository(
            { paymentApi },
            sdkComponent.api,
            verificationStatusProvider,
            ApplicationRepository(),
            // The user's methods are asked for afresh each time: there is nothing to refresh.
            BalanceUpdater(sdkComponent.getBalanceInteractor, { }, AppCoroutineScopes(scope)),
        ),
        sdkComponent.getBalanceInteractor,
        simplifiedIdProvider,
        sdkComponent.analyticsReporter,
        UserInfoRepository(sdkComponent.api),
        sdkComponent.agreementsRepository,
    )

    fun fragment(params: ReplenishScreenParams) = ReplenishFragment(
        { replenishArgument -> viewModel(replenishArgument) },
        object : PaymentMethodVerificationStatusProvider {},
        sdkComponent.analyticsReporter,
        // No method is unbound while the screen is open: the SDK binds none.
        { emptyFlow() },
        // The payment's web view shows the page of each card check that the payment waits on, while the screen's view lives.
        { context ->
            WebView(context).let { view ->
                view.doOnAttach {
                    verificationStatusProvider.statusFlow.filterIsInstance<Verification.Status.Required>()
                        .onEach { view.loadUrl(it.params.toString()) }.launchIn(view.findViewTreeLifecycleOwner()!!.lifecycleScope)
                }
                PaymentSdkWebView { view }
            }
        },
    ).apply { arguments = params.toBundle() }

    private fun viewModel(params: ReplenishScreenParams): ReplenishViewModel {
        val localDeeplinkResolver = LocalDeeplinkResolver()
        return ReplenishViewModel(
            context = sdkComponent.context,
            replenishInteractor = interactor,
            environment = sdkComponent.dependencies.environment,
            reporter = sdkComponent.analyticsReporter,
            remoteConfig = sdkComponent.remoteConfig,
            replenishStateMapper = ReplenishStateMapper(),
            // No card here takes a fee, so SBP is never proposed instead.
            transferFeature = { _, _, _ -> SbpProposalResult.NOT_SHOWN },
            scenarioResultReceiver = scenarioResultReceiver,
            replenishmentArgument = params,
            analyticsInteractorFactory = { states -> ReplenishAnalyticsInteractor(sdkComponent.analyticsReporter, states) },
            initialStateProvider = ReplenishInitialStateProvider(sdkComponent.remoteConfig),
            selectedMe2MeBankInteractor = { null },
            router = router,
            transferScreenFactory = transferScreens,
            deeplinkResolver = DeeplinkResolver(DeeplinkParser()) { if (!localDeeplinkResolver.resolve(it.action)) open(it) },
            openDefaultScreenCommand = OpenDefaultScreenCommand({ router.newRootScreen(it) }, defaultScreen),
            autoTopupInteractor = { _, _ -> Result.failure(UnsupportedOperationException("No auto top-up is offered")) },
            settingsFeature = object : SettingsFeature {},
            localDeeplinkResolver = localDeeplinkResolver,
            paymentSdkAdapter = { emptyFlow() },
            // Cards are not added from the top-up: no adding ever ends.
            addCardLauncher = { emptyFlow() },
            rateAppFeature = rateAppFeature,
            adjustEventsSender = { event -> sdkComponent.analyticsReporter.eventReporter.reportEvent(event, null) },
        )
    }
}
