package chatinfoscreen

import android.app.Activity
import com.yandex.bricks.Brick
import com.yandex.messaging.internal.ChatInfo
import kotlinx.coroutines.flow.Flow
import com.yandex.messaging.ui.chatinfo.ChatInfoFragmentUi
import com.yandex.messaging.ui.chatinfo.ChatInfoHeaderBrick
import com.yandex.messaging.ui.chatinfo.ParticipantsCountBrick
import com.yandex.messaging.ui.chatinfo.StarredListButtonBrick

/**
 * The chat info screen's parts: its views, the bricks of its rows and what their taps do. Rows
 * whose data the server does not give (invite link, organization) show nothing.
 */
class ChatInfoViewController internal constructor(
    activity: Activity,
    val ui: ChatInfoFragmentUi,
    val headerBrick: ChatInfoHeaderBrick,
    val reportBrick: Brick,
    internal val participantsCountBrick: ParticipantsCountBrick,
    val delegates: ChatInfoDelegates,
    chatInfo: Flow<ChatInfo>,
    private val openMediaBrowserAction: () -> Unit,
) {
    val notificationsBrick = ChatInfoNotificationsBrick(activity)
    val editBrick = ChatInfoEditBrick(activity, chatInfo)
    val inviteLinkBrick: Brick = HiddenRowBrick(activity)
    val exitBrick = ChatInfoExitBrick(activity)
    val starredListBrick = StarredListButtonBrick(activity)
    val updateOrganizationBrick: Brick = HiddenRowBrick(activity)

    fun openMediaBrowser() = openMediaBrowserAction()
}
