/*
 * Runs the FPS pay enrol screen. On creation it loads account data into a Resource state. A button
 * click then enrols the selected account, with a two-factor round trip when the repository asks
 * for one. requestData moves the state from Loading to Success or Error. onEnrollButtonClick needs
 * Success data and uses isEnrolling to refuse overlapping requests. A finished enrolment ends in
 * returnToSbpApp, which opens a URL built from remote config and the screen's intent id. Failures
 * surface as ShowAlertDialog side effects, and analytics events are reported along the way.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.fpspay.presentation

import androidx.lifecycle.viewModelScope
import androidx.core.net.toUri
import deeplinks.DeeplinkResolver
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.utils.outcome.Outcome
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.deeplink.api.Deeplink
import com.yandex.bank.feature.deeplink.api.DeeplinkNavigation
import com.yandex.bank.feature.deeplink.api.actions.OpenUrlAction
import com.yandex.bank.feature.transfer.version2.api.TransferTwoFactorScreenProvider
import com.yandex.bank.feature.transfer.version2.internal.screens.fpspay.data.FpsPayRepository
import com.yandex.bank.core.mvp.SideEffect
import com.yandex.bank.feature.transfer.version2.api.DashboardConfig
import com.yandex.bank.feature.transfer.version2.api.NavigationHelper
import fpspay.FpsPayEnrollViewState
import images.ImageModel
import navigation.Router
import navigation.Screen
import resource.Resource
import resource.dataOrNull
import kotlinx.coroutines.launch
import com.yandex.bank.feature.transfer.version2.internal.screens.fpspay.data.FpsPayAnalytics
import results.BanksResult
import ru.yandex.mobile.gasstations.R

internal class FpsPayEnrollViewModel(
    mapper: FpsPayStateMapper,
    private val screenParams: FpsPayScreenParams,
    private val repository: FpsPayRepository,
    val deeplinkResolver: DeeplinkResolver,
    private val remoteConfig: DashboardConfig,
    private val twoFactorScreenProvider: TransferTwoFactorScreenProvider,
    val router: Router,
    val analyticsReporter: FpsPayAnalytics,
    private val navigationHelper: NavigationHelper,
) : BaseViewModel<Resource<FpsPayEnrollViewState>, Resource<FpsPayState>>({
    /**
     * The screen starts in Loading. init then calls requestData, which sets Loading again before
     * fetching.
     */
    Resource.Loading()
}, mapper) {

    init {
        requestData()
    }

    fun onEnrollButtonClick(verificationToken: String?) {
        // Clicks while loading or after an error do nothing, not even the analytics event below.
        val currentState = state.dataOrNull ?: return
        analyticsReporter.appAnalyticsReporter.reporter.reportEvent("card.main_screen.sbpay.connect.click", null)

        // The click is still reported while a request runs; only the second enrolment is blocked.
        if (currentState.isEnrolling) return

        // A call without a verification token clears any trackId kept from an earlier two-factor
        // step, so both tokens reach the repository as null.
        if (verificationToken == null) {
            state = state.map {
                it.copy(token = null)
            }
        }

        // currentState was read before launch, so the account id sent is the one selected at click
        // time, even if the selection changes meanwhile.
        viewModelScope.launch {
            state = state.map {
                it.copy(isEnrolling = true)
            }
            // The token passed here is the one held in state after the check above.
            repository.enrollFpsPay(
                verificationToken,
                state.dataOrNull?.token,
                this@FpsPayEnrollViewModel,
                currentState.selectedAccount?.id
            ).fold(
                onSuccess = { entity ->
                    when (entity) {
                        is Outcome.Success -> {
                            // Enrolment finished: hand control back to the SBP app with the
                            // success segment.
                            returnToSbpApp(ReturnToSbpStatus.SUCCESS)
                        }

                        is Outcome.TwoFactorRequired -> {
                            // The trackId is kept so that the next click, which carries the
                            // verification token, sends it back as the second argument.
                            state = state.map {
                                it.copy(token = entity.trackId)
                            }
                            val twoFactorCommand = twoFactorScreenProvider.requestTwoFactor(
                                Text.Empty.EMPTY,
                                ImageModel.Resource(R.drawable.bank_sdk_ic_transfers_sbp),
                                Text.Empty.EMPTY,
                                entity.trackId,
                                TransferTwoFactorScreenProvider.Request.CONFIRM_FPS_PAY
                            )
                            router.navigateTo(twoFactorCommand as Screen)
                        }

                        is Outcome.Failure -> {
                            // Title and description become null when the outcome carries no error.
                            emitSideEffect(
                                ViewEffect.ShowAlertDialog(
                                    title = entity.error?.title,
                                    description = entity.error?.description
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
            // Runs after every branch, including the two-factor navigation, so a later click is
            // accepted again.
            state = state.map {
                it.copy(isEnrolling = false)
            }
        }
    }

    fun requestData() {
        // Each call, including a repeat after an error, starts again from Loading.
        state = Resource.Loading()
        analyticsReporter.appAnalyticsReporter.reporter.reportEvent("card.main_screen.sbpay.intiated", null)
        viewModelScope.launch {
            // With accounts [a, b] the state selects a, with hasMultipleAccounts true and
            // isUpgrade false. With no accounts, selectedAccount is null and isUpgrade is true. A
            // BanksResult.Failure becomes an Error built from its message, while a thrown failure
            // is logged first.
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

                            is BanksResult.Failure -> Resource.Error(Exception(banksResult.message))
                        }
                    },
                    onFailure = {
                        com.yandex.bank.core.utils.Logger.error(
                            message = "[fps-pay] Can't load fps pay enroll screen",
                            throwable = it
                        )
                        state = Resource.Error(it)
                    }
                )
            // Runs after the fold, so it reports only when loading ended with Success data.
            state.dataOrNull?.also {
                if (it.isUpgrade) {
                    analyticsReporter.appAnalyticsReporter.reporter.reportEvent(
                        "card.main_screen.sbpay.connect.upgrade_screen.loaded",
                        null
                    )
                } else {
                    val params = LinkedHashMap<String, Any>(1)
                    // If there is no selected account, or the account has no type, an empty string
                    // is sent.
                    params["account_type"] = it.selectedAccount?.type.orEmpty()
                    analyticsReporter.appAnalyticsReporter.reporter.reportEvent("card.main_screen.sbpay.loaded", params)
                }
            }
        }
    }

    fun returnToSbpApp(status: ReturnToSbpStatus) {
        // The base URL comes from remote config, plus two path segments appended without further
        // escaping. For base b, intent id 42 and SUCCESS, the result is b/42/success.
        val uri = remoteConfig.sbpBaseUrl().toUri().buildUpon().apply {
            appendEncodedPath(screenParams.tokenIntentId)
            appendEncodedPath(status.result)
        }.build()
            .toString()
        // Each status maps to the analytics result of the same name.
        val result = when (status) {
            ReturnToSbpStatus.FAILED -> AppAnalyticsReporter.CardMainScreenSbpayConnectToSbpayAppResult.FAILED
            ReturnToSbpStatus.SUCCESS -> AppAnalyticsReporter.CardMainScreenSbpayConnectToSbpayAppResult.SUCCESS
        }
        val params = LinkedHashMap<String, Any>(1)
        params["result"] = result.originalValue
        analyticsReporter.appAnalyticsReporter.reporter.reportEvent("card.main_screen.sbpay.connect.to_sbpay_app", params)
        deeplinkResolver.resolve(
            Deeplink(
                OpenUrlAction(uri),
                navigation = DeeplinkNavigation.Add,
            )
        )
    }

    /** The account sheet, opened on the account to enrol; the tap that opens it is reported. */
    fun createBottomSheetState(state: FpsPayState) = ToolbarClickReducer(state, this)(state).bottomSheetState

    // One-off events for the screen. The alert text is null when no error details are known.
    sealed interface ViewEffect : SideEffect {
        data class ShowAlertDialog(
            val title: String?,
            val description: String?
        ) : ViewEffect
    }

    // result becomes the last path segment of the return URI built in returnToSbpApp.
    enum class ReturnToSbpStatus(val result: String) {
        FAILED("failed"),
        SUCCESS("success"),
    }

    // Builds a view model for the given screen params, which supply the tokenIntentId used in the
    // return URI.
    interface Factory {
        fun create(screenParams: FpsPayScreenParams): FpsPayEnrollViewModel
    }
}
