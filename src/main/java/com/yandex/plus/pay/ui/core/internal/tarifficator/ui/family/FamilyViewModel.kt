/*
 * Drives a family invitation web screen. It loads an invitation, shows it as a Ready state whose
 * last flag is false, and starts a timer that reports a readiness timeout. Messages from the web
 * page are parsed on ioDispatcher and then handled by type: they confirm readiness and cancel the
 * timer, report an error, request navigation as an emitted effect, or close the screen.
 */
package com.yandex.plus.pay.ui.core.internal.tarifficator.ui.family

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.yandex.plus.pay.ui.core.internal.tarifficator.domain.family.FamilyInvite
import com.yandex.plus.pay.ui.core.internal.tarifficator.domain.family.FamilyWebMessage
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ux0.FamilyScreenEffect
import ux0.FamilyState

internal class FamilyViewModel : ViewModel() {

    private suspend fun handleWebMessage(currentInvitationData: FamilyInvite, webMessage: String) {
        when (val message = withContext(ioDispatcher) { webMessageParser.parse(webMessage) }) {
            is FamilyWebMessage.Completed -> {
                // The page is ready, so the readiness timeout is no longer needed
                readyTimeoutJob?.cancel()
                // The Ready state is rebuilt from the invitation passed in with the last flag set
                // to true, unlike the false used when the invitation first loads.
                val accountUrl = currentInvitationData.url
                contentState.value = FamilyState.Ready(
                    accountUrl,
                    currentInvitationData.headers,
                    currentInvitationData.clipboard,
                    true
                )
            }

            is FamilyWebMessage.Failed -> {
                uiState.onError(message.title, message.body)
            }

            is FamilyWebMessage.Ignored -> Unit

            is FamilyWebMessage.Navigate -> {
                effects.emit(FamilyScreenEffect.Open(message.url, message.title, message.extras))
            }

            is FamilyWebMessage.Close -> {
                familyWebConfig.onClose()
            }
        }
    }

    private suspend fun loadContentState() {
        val invitation = invitationInteractor.getInvitation()
        if (invitation != null) {
            currentInvite = invitation
            contentState.value = FamilyState.Ready(
                invitation.url,
                invitation.headers,
                invitation.clipboard,
                false
            )
            uiState.onInvitationShown(invitation.url, invitation.clipboard)
            // The job is kept so that a Completed message can cancel it; if no such message
            // arrives within timeoutMillis, the timeout is reported.
            readyTimeoutJob = viewModelScope.launch {
                startReadyTimeoutDetection(invitation.url)
            }
        } else {
            showError()
        }
    }

    // Reports the page as not ready once the timeout has passed
    private suspend fun startReadyTimeoutDetection(webPageUrl: String) {
        delay(timeoutMillis)
        familyWebConfig.onReadyTimeout(webPageUrl, timeoutMillis)
    }
}
