/*
 * Loads invitation data and shows it with no contact selected, then starts a timer that closes the
 * screen unless a later web message cancels it; with no data the screen closes at once.
 */
package com.yandex.plus.pay.ui.core.internal.tarifficator.ui.contacts

import androidx.lifecycle.viewModelScope
import com.yandex.plus.pay.ui.core.internal.log.PayUILogTag
import contactsstate.ContactsState
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal suspend fun ContactsViewModel.setContentState() {
    val data = stateHolder.loadInvitationData()
    if (data != null) {
        invitationData = data
        contentState.value = ContactsState.Loaded(
            data.title,
            data.message,
            isContactSelected = false
        )
        // Closes the screen if the web side does not report LOADED in time
        timeoutJob = viewModelScope.launch {
            // The job is kept in timeoutJob so processWebMessage can cancel it on Loaded or
            // Success.
            delay(ContactsViewModel.LOADED_TIMEOUT_MS)
            logger.log(
                PayUILogTag.TARIFFICATOR,
                message = "Contacts LOADED message timeout"
            )
            close()
        }
    } else {
        close()
    }
}
