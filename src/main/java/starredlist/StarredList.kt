package starredlist

import android.os.Parcelable
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.LocalMessageRef
import com.yandex.messaging.internal.ServerMessageRef
import kotlinx.parcelize.Parcelize

/** The starred messages screen's chat, and whether it is a channel. */
@Parcelize
class StarredListDeps(val chatRequest: ChatRequest, val channel: Boolean) : Parcelable

/** One starred message: where it is, its chat, its text and whether the user wrote it. */
data class StarredListItem(
    val ref: LocalMessageRef,
    val serverRef: ServerMessageRef?,
    val chatId: String,
    val text: String,
    val isOwn: Boolean,
)
