/*
 * Shows the family invite web page after a successful purchase, relays messages from that page,
 * and reports when the page fails to signal readiness. The screen state starts with the built
 * invite URL, the headers and a progress indicator. A Ready message from the page hides the
 * progress and ends the readiness wait launched in init, which otherwise reports a timeout after
 * 15 seconds. Other page messages go to analytics, the coordinator, a diagnostic sink, or the
 * effects flow that the view collects to open links.
 */
package com.yandex.plus.pay.ui.internal.feature.family

import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import com.yandex.plus.home.common.utils.collectInScope
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.success.TarifficatorSuccessState
import com.yandex.plus.pay.ui.internal.common.PayUIScreenLogTag
import coordinator.FlowCoordinator
import familyanalytics.FamilyWebConfig
import familyanalytics.PlusPayUiState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import com.yandex.plus.core.analytics.logging.Logger
import familyinvite.FamilyInviteMessagesAdapter
import familyinvite.FamilyInviteOutMessage
import format.toLogString
import web.FamilyInviteWebHelper

internal class FamilyInviteViewModel(
    private val coordinator: FlowCoordinator,
    private val webHelper: FamilyInviteWebHelper,
    private val logger: Logger,
    private val messagesAdapter: FamilyInviteMessagesAdapter,
    val analytics: PlusPayUiState,
    private val diagnostic: FamilyWebConfig,
    val inviteData: TarifficatorSuccessState.FamilyInvite,
) : BaseViewModel() {
    /**
     * There is no replay, so a Ready emitted while nothing is waiting is dropped; after the
     * timeout, later Ready messages only hide the progress.
     */
    private val readyEvents = MutableSharedFlow<Unit>()
    /**
     * Effects are not replayed, so only collectors active at emit time receive them.
     */
    private val effectEvents = MutableSharedFlow<FamilyInviteEffect>()
    val effects: SharedFlow<FamilyInviteEffect> = effectEvents.asSharedFlow()
    private val state = MutableStateFlow(
        FamilyInviteScreenState(
            inviteUrl = webHelper.buildUrl(inviteData.url),
            headers = webHelper.headers(),
            skipText = inviteData.skipText,
            showProgress = true,
        )
    )
    val screenState: StateFlow<FamilyInviteScreenState> = state.asStateFlow()

    init {
        analytics.onScreenShown(inviteData.url, inviteData.skipText)
        // Reports a diagnostic when the web page does not signal readiness in time.
        viewModelScope.launch {
            try {
                withTimeout(15000L) {
                    // first() stops collecting after the first Ready, so the wait ends as soon as
                    // the page signals.
                    readyEvents.first()
                }
            } catch (e: TimeoutCancellationException) {
                diagnostic.onTimeout(inviteData.url, 15000L)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                diagnostic.onTimeout(inviteData.url, 15000L)
            }
        }
        screenState.collectInScope(viewModelScope, ::logState)
    }

    private fun logState(state: FamilyInviteScreenState) {
        logger.log(
            PayUIScreenLogTag.FAMILY_INVITE_SCREEN,
            "Family invite screen: inviteUrl=${state.inviteUrl.toLogString()}, skipText=${state.skipText.toLogString()}",
        )
    }

    fun onNewWebMessage(rawMessage: String) {
        // Parsing and routing run in the view model scope, so suspending emits don't block the
        // caller and stop when the view model is cleared.
        viewModelScope.launch {
            when (val message = messagesAdapter.parseMessage(rawMessage)) {
                is FamilyInviteOutMessage.Analytics -> analytics.onWebMessage(message.event, message.json)
                is FamilyInviteOutMessage.Close -> onClose()
                is FamilyInviteOutMessage.Effect -> effectEvents.emit(
                    FamilyInviteEffect.Open(
                        message.scheme,
                        message.host,
                        message.url,
                    )
                )
                is FamilyInviteOutMessage.Error -> diagnostic.onError()
                is FamilyInviteOutMessage.Ready -> {
                    // This ends the readiness wait in init if it is still running.
                    readyEvents.emit(Unit)
                    state.update { currentState ->
                        currentState.copy(showProgress = false)
                    }
                }
            }
        }
    }

    /** Skip and close both go on past the invite, to the flow's next step. */
    fun onSkip() = coordinator.cancel()

    /**
     * This is also reached when the page sends a Close message.
     */
    fun onClose() = coordinator.cancel()
}
