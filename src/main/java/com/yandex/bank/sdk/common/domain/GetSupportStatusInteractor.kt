/*
 * Turns the support chat's unread-message check into a support state for callers.
 */
package com.yandex.bank.sdk.common.domain

import com.yandex.bank.sdk.common.entities.SupportStateEntity
import com.yandex.bank.sdk.common.repositiories.supportchat.SupportChatRepository

internal class GetSupportStatusInteractor(
    private val supportChatRepository: SupportChatRepository
) {
    suspend fun getSupportStatus(): SupportStateEntity =
        supportChatRepository.hasUnreadMessages().fold(
            onSuccess = { hasUnread ->
                if (hasUnread) {
                    SupportStateEntity.HAS_UNREAD_MESSAGES
                } else {
                    // A failed repository result also maps to AVAILABLE, so that failure never
                    // reaches callers.
                    SupportStateEntity.AVAILABLE
                }
            },
            onFailure = { SupportStateEntity.AVAILABLE }
        )
}
