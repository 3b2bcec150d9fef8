package com.yandex.messaging.domain.chatlist

import chatsnapshot.ChatListSnapshotLambda
import kotlin.jvm.internal.Ref
import transactions.LoadingState

// Loads the initial chat list from the cache storage and records its state in [snapshot].
internal suspend fun GetChatListUseCase.snapshotBlock(
    snapshot: Ref.ObjectRef<LoadingState>,
    orgId: Long?,
    filters: GetChatListUseCase.Filters
) = analyticsReporter.runWithReadLock(ChatListSnapshotLambda(snapshot, this, orgId, filters))
