/*
 * Handles one string message from the contacts web side: it is parsed on the view model's
 * dispatcher, then each message kind either stops the load timer, marks a contact as selected, or
 * logs and closes the screen.
 */
package com.yandex.plus.pay.ui.core.internal.tarifficator.ui.contacts

import com.yandex.plus.pay.ui.core.internal.log.PayUILogTag
import contactsstate.ContactsState
import invitation.ContactsWebMessage
import invitation.InvitationData
import kotlinx.coroutines.withContext

internal suspend fun ContactsViewModel.processWebMessage(
    currentInvitationData: InvitationData,
    webMessage: String
) {
    // withContext returns to the caller's context after parsing, so the state writes and close()
    // calls below run there.
    val message = withContext(dispatcher) {
        messageParser.parse(webMessage)
    }
    when (message) {
        is ContactsWebMessage.Loaded -> {
            timeoutJob?.cancel()
        }
        is ContactsWebMessage.Success -> {
            // Loaded and Success stop the timer; without this cancel the screen would still close after
            // LOADED_TIMEOUT_MS.
            timeoutJob?.cancel()
            // Title and message come from the data passed in, so the only change from the state
            // set on load is the selection flag going from false to true.
            contentState.value = ContactsState.Loaded(
                title = currentInvitationData.title,
                message = currentInvitationData.message,
                isContactSelected = true
            )
        }
        is ContactsWebMessage.Close -> {
            close()
        }
        is ContactsWebMessage.Error -> {
            logger.log(
                PayUILogTag.TARIFFICATOR,
                message = "Unexpected error on contacts web side: code=${message.code}"
            )
            close()
        }
        is ContactsWebMessage.NeedAuth -> {
            logger.log(
                PayUILogTag.TARIFFICATOR,
                message = "Unexpectedly got NEED_AUTH message for contacts"
            )
            close()
        }
        is ContactsWebMessage.Unknown -> {
            // Unknown is reported with the raw, unparsed string rather than just logged.
            logger.report(
                PayUILogTag.TARIFFICATOR,
                "Unexpected message from contacts web side: $webMessage",
                null
            )
            close()
        }
    }
}
