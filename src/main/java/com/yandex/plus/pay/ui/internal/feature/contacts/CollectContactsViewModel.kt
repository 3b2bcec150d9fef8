/*
 * Drives a screen that shows a contacts web page and closes it through the flow coordinator. State
 * starts from the given url and skip text with isLoaded false. Raw strings from the page are
 * parsed in coroutines on viewModelScope. A Loaded message sets isLoaded, while Success, Error and
 * NeedAuth cancel the flow. A timer started at construction cancels the flow if isLoaded is still
 * false after 10 seconds.
 */
package com.yandex.plus.pay.ui.internal.feature.contacts

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.success.TarifficatorSuccessState
import com.yandex.plus.pay.ui.internal.common.PayUIScreenLogTag
import coordinator.FlowCoordinator
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.pay.ui.internal.feature.contacts.web.CollectContactsMessagesAdapter
import com.yandex.plus.pay.ui.internal.feature.contacts.web.CollectContactsOutMessage
import state.CollectContactsState
import java.util.concurrent.TimeUnit

internal class CollectContactsViewModel(
    private val coordinator: FlowCoordinator,
    private val messagesAdapter: CollectContactsMessagesAdapter,
    private val logger: Logger,
    contacts: TarifficatorSuccessState.CollectContacts,
) : ViewModel() {

    /**
     * Only the Loaded branch changes this state, and it only ever sets isLoaded to true.
     */
    private val mutableState: MutableStateFlow<CollectContactsState> = MutableStateFlow(
        CollectContactsState(
            contactsUrl = contacts.url,
            skipText = contacts.skipText,
            isLoaded = false,
        )
    )
    val state: StateFlow<CollectContactsState> = mutableState.asStateFlow()

    init {
        // The flag is read once, after the delay, so only a Loaded message handled within 10
        // seconds keeps the screen open. The coroutine is cancelled with viewModelScope if the
        // ViewModel is cleared first.
        viewModelScope.launch {
            // если страница не сообщила о загрузке за отведённое время, закрываем экран
            delay(AUTO_CANCEL_DELAY_MILLIS)
            if (!state.value.isLoaded) {
                coordinator.cancel()
            }
        }
    }

    fun onNewWebMessage(rawMessage: String) {
        // Each message gets its own coroutine, so the suspending parse does not block the caller.
        viewModelScope.launch {
            val message = try {
                messagesAdapter.parseMessage(rawMessage)
            } catch (e: Exception) {
                logger.warning(PayUIScreenLogTag.CONTACTS_SCREEN, "Unexpected message from js: $rawMessage", e)
                return@launch
            }
            when (message) {
                is CollectContactsOutMessage.InitStarted -> {
                    // no need for handling
                }
                is CollectContactsOutMessage.Loaded -> mutableState.update {
                    it.copy(
                        isLoaded = true,
                    )
                }
                is CollectContactsOutMessage.Success -> coordinator.cancel()
                is CollectContactsOutMessage.Error -> {
                    logger.log(PayUIScreenLogTag.CONTACTS_SCREEN, "Something went wrong on js side: code=${message.code}")
                    coordinator.cancel()
                }
                is CollectContactsOutMessage.NeedAuth -> {
                    logger.log(PayUIScreenLogTag.CONTACTS_SCREEN, "Unexpectedly got NEED_AUTH message from js")
                    coordinator.cancel()
                }
                is CollectContactsOutMessage.Unknown -> {
                    // Unlike the terminal types, an Unknown message is only logged and the screen
                    // stays open.
                    logger.warning(PayUIScreenLogTag.CONTACTS_SCREEN, "Unexpected message from js: $rawMessage", null)
                }
            }
        }
    }

    companion object {
        /**
         * 10 seconds, which is 10000 ms.
         */
        private val AUTO_CANCEL_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(10)
    }
}
