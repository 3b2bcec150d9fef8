/*
 * Follows the latest org id from orgIds, cancelling the previous org's chat list flow and dropping
 * its null emissions.
 */
package com.yandex.messaging.domain.chatlist

import chatitems.ChatListItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest

internal fun GetChatListUseCase.chatListFor(
    orgIds: Flow<Long>,
    filters: GetChatListUseCase.Filters
): Flow<List<ChatListItem>> = orgIds.flatMapLatest { orgId -> chatListFlow(orgId, filters).filterNotNull() }
