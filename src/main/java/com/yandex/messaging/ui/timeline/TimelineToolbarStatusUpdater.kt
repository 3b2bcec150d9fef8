package com.yandex.messaging.ui.timeline

import android.content.Context
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.ChatInfo
import disposable.Disposable
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.Flow
import ru.yandex.mobile.gasstations.R

/**
 * Writes the status line of the chat's toolbar through [showStatus]: how soon the chat answers
 * when it says, else how many members a group chat has.
 */
class TimelineToolbarStatusUpdater(
    val context: Context,
    /** Whether the user only reads the thread that the request names. */
    val isUserReaderUseCase: (ChatRequest) -> Flow<Boolean>,
    private val showStatus: (CharSequence?) -> Unit,
) {
    /** Work from the toolbar's attach to its detach. */
    val attachScope = MainScope()

    /** Work while the toolbar is resumed. */
    val resumeScope = MainScope()

    var chatInfo: ChatInfo? = null
    var hasChatonomusOrPolicyMessages = false
    var isThreadParticipant = false
    var isInThreads = false
    var responseTimeStatusText = ""
    var chatSubscription: Disposable? = null
        set(value) {
            field?.close()
            field = value
        }
    var statusSubscription: Disposable? = null
        set(value) {
            field?.close()
            field = value
        }

    fun onAttach() = updateStatus()

    fun onResume() = updateStatus()

    fun updateStatus() {
        val info = chatInfo
        showStatus(
            when {
                responseTimeStatusText.isNotEmpty() -> responseTimeStatusText
                info == null || info.isPrivate || info.isSavedMessages -> null
                else -> context.resources.getQuantityString(R.plurals.chat_members_plural, info.membersCount.toInt(), info.membersCount.toInt())
            }
        )
    }
}
