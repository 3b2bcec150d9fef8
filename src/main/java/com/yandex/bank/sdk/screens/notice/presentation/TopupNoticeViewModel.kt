/*
 * Loads a top-up notice for one top-up value and exposes it as a Resource moving from Loading to
 * Success or Error. Each domain state is mapped into a view state for the fragment. Loading starts
 * on construction and again on each retry, and each step is reported to analytics. The primary
 * button acts on the current state: on Success it opens the notice's deeplink, or a top-up built
 * from the given value, with the notice suppressed; on Error it retries; while Loading it does
 * nothing.
 */
package com.yandex.bank.sdk.screens.notice.presentation

import logging.Logger
import android.content.Context
import android.net.Uri
import androidx.lifecycle.viewModelScope
import deeplinks.DeeplinkParser
import deeplinks.DeeplinkResolver
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.feature.deeplink.api.Deeplink
import com.yandex.bank.feature.deeplink.api.DeeplinkNavigation
import com.yandex.bank.sdk.screens.initial.deeplink.DeeplinkAction
import com.yandex.bank.sdk.screens.notice.data.TopupNoticeRepository
import com.yandex.bank.sdk.screens.replenish.domain.entities.TopupValueEntity
import entity.TopupNoticeState
import navigation.Router
import resource.Resource
import kotlinx.coroutines.launch
import ui.TopupNoticeViewState

/**
 * router is public because the fragment calls back() on it for every way of closing the screen.
 */
internal class TopupNoticeViewModel(
    val router: Router,
    private val topupNoticeRepository: TopupNoticeRepository,
    private val analyticsReporter: AppAnalyticsReporter,
    private val deeplinkParser: DeeplinkParser,
    private val topupValueEntity: TopupValueEntity,
    private val contextProvider: () -> Context,
    private val deeplinkResolver: DeeplinkResolver
) : BaseViewModel<Resource<TopupNoticeViewState>, Resource<TopupNoticeState>>(
    initialStateProvider = { Resource.Loading() },
    viewStateMapper = { it.map(TopupNoticeViewStateMapper) }
) {

    init {
        invalidate()
    }

    // Each call reports the initiated event, resets the state to Loading and then fetches inside
    // viewModelScope, so the fetch is cancelled when the view model is cleared.
    fun invalidate() {
        analyticsReporter.eventReporter.reportEvent("small_screen_topup.initiated", null)
        updateState {
            Resource.Loading()
        }
        viewModelScope.launch {
            topupNoticeRepository.getTopupNotice(topupValueEntity)
                .onSuccess {
                    updateState {
                        Resource.Success(it, false)
                    }
                    // The context provider is called only here, after a successful load, to turn
                    // the title and subtitle into plain strings for the loaded event.
                    with(contextProvider()) {
                        analyticsReporter.reportSmallScreenTopupLoaded(
                            title = it.title.toCharSequence(this).toString(),
                            description = it.subtitle.toCharSequence(this).toString(),
                            action = it.deeplink
                        )
                    }
                }
                .onFailure {
                    updateState {
                        Resource.Error(it)
                    }
                    // A failure is logged and also reported as a loaded event that carries only
                    // the error's text.
                    Logger.error("getTopupNotice failed", it)
                    analyticsReporter.reportSmallScreenTopupLoaded(error = it.toString())
                }
        }
    }

    fun reportClosed() {
        analyticsReporter.eventReporter.reportEvent("small_screen_topup.closed", null)
    }

    fun onPrimaryButtonClick() {
        when (val state = getState()) {
            is Resource.Success -> {
                analyticsReporter.reportSmallScreenTopupButtonClick(state.data.deeplink)
                // If the deeplink does not parse, has no action, or parsing throws, action becomes
                // null and the fallback below is used.
                val action = try {
                    deeplinkParser.parse(
                        url = Uri.parse(state.data.deeplink),
                        withBuiltin = true,
                        null
                    )?.action?.let {
                        // A Topup action is copied field by field with suppressTopupNotice forced
                        // to true. Every other action type passes through unchanged.
                        if (it is DeeplinkAction.Topup) {
                            DeeplinkAction.Topup(
                                amount = it.amount,
                                checkStartSession = it.checkStartSession,
                                agreementId = it.agreementId,
                                depositType = it.depositType,
                                suppressTopupNotice = true,
                                finishNavigation = it.finishNavigation,
                                openKycEds = it.openKycEds
                            )
                        } else {
                            it
                        }
                    }
                } catch (e: Throwable) {
                    // Any throwable from parsing is swallowed here and logged together with the
                    // current state.
                    Logger.error("Can't parse action in topup notice", e, getState().toString())
                    null
                }
                deeplinkResolver.resolve(
                    Deeplink(
                        action = action ?: with(topupValueEntity) {
                            DeeplinkAction.Topup(
                                depositType = depositType,
                                amount = DeeplinkAction.Topup.DepositAmount(
                                    currency = currency,
                                    amount = amount
                                ),
                                suppressTopupNotice = true
                            )
                        },
                        navigation = DeeplinkNavigation.ReplaceRoot
                    )
                )
            }
            is Resource.Error -> {
                // The retry click is reported with the fixed label "Retry" in place of a deeplink,
                // then the whole load runs again.
                analyticsReporter.reportSmallScreenTopupButtonClick("Retry")
                invalidate()
            }
            is Resource.Loading -> {}
        }
    }

    // Supplies the other dependencies itself. The fragment provides only the top-up value from its
    // arguments and a way to get a context.
    interface ViewModelFactory {
        fun create(
            topupValueEntity: TopupValueEntity,
            contextProvider: () -> Context
        ): TopupNoticeViewModel
    }
}
