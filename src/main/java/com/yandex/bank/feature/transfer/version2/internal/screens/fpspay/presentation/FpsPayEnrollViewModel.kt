package com.yandex.bank.feature.transfer.version2.internal.screens.fpspay.presentation

import a8.viewModelScope
import androidx.core.net.toUri
import bs.DeeplinkResolver
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.deeplink.api.DeeplinkNavigation
import com.yandex.bank.feature.deeplink.api.actions.OpenUrlAction
import com.yandex.bank.feature.transfer.version2.api.TransferTwoFactorScreenProvider
import com.yandex.bank.feature.transfer.version2.internal.screens.fpspay.data.FpsPayRepository
import eo.SideEffect
import fz.DashboardConfig
import fz.NavigationHelper
import go.Router
import hp.Resource
import ij.map
import ij.toException
import kotlinx.coroutines.launch
import pz.FpsPayAnalytics
import qz.FpsPayState
import qz.FpsPayViewState
import uo.BanksResult
import uo.Outcome

/**
 * Starts in Loading and loads the screen data at once; enrollment works only on the loaded state.
 */
internal class FpsPayEnrollViewModel(
    mapper: FpsPayStateMapper,
    private val screenParams: FpsPayScreenParams,
    private val repository: FpsPayRepository,
    private val deeplinkResolver: DeeplinkResolver,
    private val remoteConfig: DashboardConfig,
    private val twoFactorScreenProvider: TransferTwoFactorScreenProvider,
    private val router: Router,
    val analyticsReporter: FpsPayAnalytics,
    private val navigationHelper: NavigationHelper,
) : BaseViewModel<Resource<FpsPayViewState>, Resource<FpsPayState>>({
    Resource.Loading()
}, mapper) {

    init {
        requestData()
    }

    fun onEnrollButtonClick(verificationToken: String?) {
        // Clicks before the data has loaded are ignored and not reported.
        val currentState = state.dataOrNull ?: return
        analyticsReporter.appAnalyticsReporter.reporter.reportEvent("card.main_screen.sbpay.connect.click", null)

        // The click event is reported first, so repeated taps still count, but a second enroll
        // never starts while one is running.
        if (currentState.isEnrolling) return

        // A call without a verification token drops any stored interaction token from state.
        if (verificationToken == null) {
            state = state.map {
                copy(token = null)
            }
        }

        viewModelScope.launch {
            state = state.map {
                copy(isEnrolling = true)
            }
            // The token passed here is the one captured at the start of this click.
            repository.enrollFpsPay(
                verificationToken,
                currentState.token,
                this@FpsPayEnrollViewModel,
                screenParams.returnUrl
            ).fold(
                onSuccess = { entity ->
                    when (entity) {
                        is Outcome.Success -> {
                            // The only path that leaves the screen: it opens the SBP return URL
                            // with the success status.
                            returnToSbpApp(ReturnToSbpStatus.SUCCESS)
                        }

                        is Outcome.TwoFactorRequired -> {
                            // The interaction token is kept so that the next enroll call, made
                            // after two-factor confirmation, sends it back.
                            state = state.map {
                                copy(token = entity.interactionToken)
                            }
                            val twoFactorCommand = twoFactorScreenProvider.requestTwoFactor(
                                toolbarTitleText = Text.Empty,
                                resultKey = null,
                                backCallbackKey = Text.Empty,
                                redirectUrl = entity.redirectUrl,
                                twoFactorRequest = TransferTwoFactorScreenProvider.Request.CONFIRM_FPS_PAY
                            )
                            router.navigate(twoFactorCommand)
                        }

                        is Outcome.Error -> {
                            // Server-supplied texts are shown. A failed call shows the same dialog
                            // with null title and description.
                            emitSideEffect(
                                ViewEffect.ShowAlertDialog(
                                    title = entity.title,
                                    description = entity.description
                                )
                            )
                        }
                    }
                },
                onFailure = {
                    emitSideEffect(
                        ViewEffect.ShowAlertDialog(
                            title = null,
                            description = null
                        )
                    )
                }
            )
            // This runs after every outcome, including failure, so the button becomes usable
            // again.
            state = state.map {
                copy(isEnrolling = false)
            }
        }
    }

    // Public so the screen can retry. It resets to Loading before each fetch.
    fun requestData() {
        state = Resource.Loading()
        analyticsReporter.appAnalyticsReporter.reporter.reportEvent("card.main_screen.sbpay.intiated", null)
        viewModelScope.launch {
            repository.fetchFpsPayInfo()
                .fold(
                    onSuccess = { banksResult ->
                        state = when (banksResult) {
                            is BanksResult.Success -> Resource.Success(
                                FpsPayState(
                                    realFpsPayInfo = banksResult.value,
                                    selectedAccount = banksResult.value.accounts.firstOrNull(),
                                    bottomSheetState = null,
                                    hasMultipleAccounts = banksResult.value.accounts.size > 1,
                                    token = null,
                                    isEnrolling = false,
                                    isUpgrade = banksResult.value.accounts.isEmpty()
                                ),
                                false
                            )

                            is BanksResult.Failure -> Resource.Error(banksResult.toException())
                        }
                    },
                    onFailure = {
                        af.Logger.error(
                            message = "[fps-pay] Can't load fps pay enroll screen",
                            throwable = it
                        )
                        state = Resource.Error(it)
                    }
                )
            // Load analytics are sent only when the result is Success. An empty account list means
            // the upgrade screen, which has its own event.
            state.dataOrNull?.also {
                if (it.isUpgrade) {
                    analyticsReporter.appAnalyticsReporter.reporter.reportEvent(
                        "card.main_screen.sbpay.connect.upgrade_screen.loaded",
                        null
                    )
                } else {
                    val params = LinkedHashMap<String, Any>(1)
                    // account_type is an empty string when there is no selected account.
                    params["account_type"] = it.selectedAccount?.type.orEmpty()
                    analyticsReporter.appAnalyticsReporter.reporter.reportEvent("card.main_screen.sbpay.loaded", params)
                }
            }
        }
    }

    fun returnToSbpApp(status: ReturnToSbpStatus) {
        // The return URL and status are added as raw path segments after the base path. For
        // example, returnUrl "abc" with SUCCESS ends in "/abc/success".
        val uri = remoteConfig.sbpBaseUrl().toUri().buildUpon().apply {
            appendEncodedPath(screenParams.returnUrl)
            appendEncodedPath(status.result)
        }.build()
            .toString()
        val result = when (status) {
            ReturnToSbpStatus.FAILED -> AppAnalyticsReporter.CardMainScreenSbpayConnectToSbpayAppResult.FAILED
            ReturnToSbpStatus.SUCCESS -> AppAnalyticsReporter.CardMainScreenSbpayConnectToSbpayAppResult.SUCCESS
        }
        val params = LinkedHashMap<String, Any>(1)
        params["result"] = result.originalValue
        analyticsReporter.appAnalyticsReporter.reporter.reportEvent("card.main_screen.sbpay.connect.to_sbpay_app", params)
        deeplinkResolver.resolve(
            listOf(
                OpenUrlAction(uri),
                DeeplinkNavigation.Add,
            )
        )
    }

    sealed interface ViewEffect : SideEffect {
        data class ShowAlertDialog(
            val title: String?,
            val description: String?
        ) : ViewEffect
    }

    // result is the final path segment of the return URL.
    enum class ReturnToSbpStatus(val result: String) {
        FAILED("failed"),
        SUCCESS("success"),
    }

    interface Factory {
        fun create(screenParams: FpsPayScreenParams): FpsPayEnrollViewModel
    }
}
