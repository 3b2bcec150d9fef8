package chatinfoscreen

import com.yandex.bricks.Brick
import com.yandex.messaging.ui.chatinfo.ChatInfoFragmentUi
import com.yandex.messaging.ui.chatinfo.ChatInfoHeaderBrick

/**
 * The chat info screen's parts: its views and the bricks of its rows. A row whose brick or target
 * screen (notifications, edit, invite link, participants, leave, starred messages,
 * organization) is not built yet is null and shows nothing.
 */
class ChatInfoViewController(
    val ui: ChatInfoFragmentUi,
    val headerBrick: ChatInfoHeaderBrick,
    val reportBrick: Brick,
    private val openMediaBrowserAction: () -> Unit,
) {
    val notificationsBrick: Brick? = null
    val editBrick: Brick? = null
    val inviteLinkBrick: Brick? = null
    val participantsCountBrick: Brick? = null
    val exitBrick: Brick? = null
    val starredListBrick: Brick? = null
    val updateOrganizationBrick: Brick? = null

    fun openMediaBrowser() = openMediaBrowserAction()
}
