/*
 * Builds the main screen's support status from the support interactor's current state.
 */
package com.yandex.bank.sdk.di.modules.features.main

import com.yandex.bank.sdk.common.domain.GetSupportStatusInteractor
import com.yandex.bank.sdk.common.entities.SupportStateEntity
import mainscreen.SupportChatProvider
import support.SupportStatus

internal class MainSupportChatProvider(private val interactor: GetSupportStatusInteractor) : SupportChatProvider {

    override suspend fun provideSupportStatus(): SupportStatus {
        // The interactor is called once; unread messages are flagged only for HAS_UNREAD_MESSAGES,
        // while text and icon are copied from the state as they are.
        return interactor().let { supportState ->
            SupportStatus(
                isUnreadMessagesExists = supportState == SupportStateEntity.HAS_UNREAD_MESSAGES,
                textDescription = supportState.textDescription,
                icon = supportState.icon
            )
        }
    }
}
