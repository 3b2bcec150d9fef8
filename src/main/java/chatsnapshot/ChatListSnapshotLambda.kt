package chatsnapshot

import chatitems.ChatListItem
import com.yandex.messaging.domain.chatlist.GetChatListUseCase
import com.yandex.messaging.internal.storage.AppDatabase2
import kotlin.jvm.internal.Ref
import transactions.LoadingState

/** Reads the chat list under the cache's read lock, and records in [snapshot] the revision it was read at. */
internal class ChatListSnapshotLambda(
    private val snapshot: Ref.ObjectRef<LoadingState>,
    private val useCase: GetChatListUseCase,
    private val orgId: Long?,
    private val filters: GetChatListUseCase.Filters,
) : (AppDatabase2) -> List<ChatListItem> {
    override fun invoke(database: AppDatabase2): List<ChatListItem> {
        snapshot.element = database.takeSnapshot()
        return useCase.loadChatList(orgId, filters)
    }
}
