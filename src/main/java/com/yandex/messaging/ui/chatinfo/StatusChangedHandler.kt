/*
 * Applies an online status to the contact screen: the avatar's online flag follows isOnline, and
 * the status label shows lastSeen formatted by brick.statusFormatter.
 */
package com.yandex.messaging.ui.chatinfo

import chat.OnlineStatus

class StatusChangedHandler(private val brick: ContactInfoFragmentBrick) : suspend (OnlineStatus) -> Unit {
    override suspend fun invoke(status: OnlineStatus) {
        val formattedText = brick.statusFormatter.format(brick.activity, status.lastSeen)
        brick.ui.contactAvatar.setOnline(status.isOnline)
        brick.ui.onlineStatus.text = formattedText
    }
}
