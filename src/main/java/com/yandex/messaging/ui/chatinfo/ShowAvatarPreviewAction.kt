/*
 * Opens the image viewer on the contact's avatar, starting from the avatar view shown on the
 * screen.
 */
package com.yandex.messaging.ui.chatinfo

import android.view.View
import com.yandex.messaging.activity.MessengerRequestCode
import com.yandex.messaging.metrica.MetricaEvent
import com.yandex.messaging.ui.imageviewer.ImageViewerArgs
import com.yandex.messaging.ui.imageviewer.ImageViewerInfo

class ShowAvatarPreviewAction(
    private val brick: ContactInfoFragmentBrick,
    private val ui: ContactInfoFragmentUi
) {
    operator fun invoke() {
        val controller = brick.controller
        val thumb: View = ui.contactAvatar
        val userInfo = controller.userInfo
        // Nothing happens unless both userInfo and its avatarUrl are non-null.
        if (userInfo != null) {
            val avatarUrl = userInfo.avatarUrl
            if (avatarUrl != null) {
                val info = ImageViewerInfo.fromUrl(avatarUrl, false)
                // The thumb takes the viewer info's name as its transitionName before it is passed
                // to openImageViewer with the USER_AVATAR_PREVIEW request code.
                thumb.transitionName = info.name
                controller.router.openImageViewer(
                    MetricaEvent.Timeline,
                    ImageViewerArgs(info),
                    thumb,
                    MessengerRequestCode.USER_AVATAR_PREVIEW
                )
            }
        }
    }
}
