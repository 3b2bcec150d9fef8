package com.yandex.messaging.ui.chatinfo

import com.yandex.messaging.internal.entities.UserInfo

import personalinfo.currentUserGuid

internal suspend fun ContactInfoController.bindView2(info: UserInfo) {
    val userGuid = currentUserGuid(loginProvider)
    // Second argument: whether the shown contact is the signed-in user
    viewContract?.onUserInfo(info, info.guid == userGuid)
    // Stored even when no view is attached, after the view is notified.
    currentInfo = info
}
