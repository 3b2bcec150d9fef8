/*
 * Loads a group chat's participants page by page for a participants search source. Each
 * getNextParticipantsPage call launches an IO request for up to 100 items after the last guid
 * already held. It keeps only user items, appends them to the running list and hands the listener
 * a read-only snapshot of everything loaded so far. Because the next cursor is read from that
 * list, each call should follow the previous one's delivery.
 */
package com.yandex.messaging.ui.chatinfo.participants.group

import com.yandex.messaging.ChatRequest
import com.yandex.messaging.domain.ChatParticipantsUseCase
import com.yandex.messaging.extension.withThrottle
import com.yandex.messaging.internal.entities.BusinessItem
import com.yandex.messaging.internal.entities.ChatParticipantsReducedParams
import com.yandex.messaging.ui.chatinfo.participants.ParticipantsSearchSource
import coroutines.DispatcherProvider
import concurrency.JobDisposable
import disposables.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.Collections

internal class GroupParticipantsListManager(
    private val chatId: String?,
    private val chatRequest: ChatRequest,
    private val getChatParticipantsUseCase: ChatParticipantsUseCase,
    dispatchers: DispatcherProvider,
) : ParticipantsSearchSource {
    class GroupParticipantsDependencies(
        val getChatParticipantsUseCase: ChatParticipantsUseCase,
        val dispatchers: DispatcherProvider,
        val chatRequest: ChatRequest,
    )

    /**
     * Grows by one page per call, in load order; its last guid is the next request's cursor.
     */
    private val participants: ArrayList<BusinessItem.User> = ArrayList()

    private val scope: CoroutineScope = CoroutineScope(dispatchers.io)

    override fun loadStub(listener: ParticipantsSearchSource.ParticipantsListener): Disposable = Disposable.EMPTY

    override fun getNextParticipantsPage(listener: ParticipantsSearchSource.ParticipantsListener): Disposable = JobDisposable(
        scope.launch {
            // Empty on the first call, so lastGuid is null and the request starts from the
            // beginning.
            val lastGuid = participants.map { it.guid }.lastOrNull()
            // Only the first page is throttled.
            val normalDelayMs = if (lastGuid != null) {
                0L
            } else {
                200L
            }

            // Either id may be null, and then its filter is sent as null rather than as a
            // one-element array.
            val groupId = BusinessItem.extractGroupId(chatId)
            val departmentId = BusinessItem.extractDepartmentId(chatId)

            val page = withThrottle(normalDelayMs) {
                getChatParticipantsUseCase(
                    chatRequest,
                    ChatParticipantsReducedParams(
                        name = null,
                        lastGuid = lastGuid,
                        limit = PAGE_COUNT,
                        exclude = true,
                        groups = groupId?.let { arrayOf(it) },
                        departments = departmentId?.let { arrayOf(it) },
                    )
                )
            }
            // A page of 100 items, 3 of them not users, appends 97 users yet still counts as a
            // full page below.
            val items = page.filterIsInstance<BusinessItem.User>()

            participants += items
            // The copy keeps later appends from changing a list the listener already holds.
            val participantsCopy = Collections.unmodifiableList(ArrayList(participants))
            listener.onParticipantsLoaded(participantsCopy)

            // page counts every returned item before other item kinds are dropped; fewer than 100
            // marks the last page.
            if (page.size < PAGE_COUNT) {
                listener.onAllLoaded()
            }
        }
    )

    private companion object {
        const val PAGE_COUNT = 100
    }
}
