/*
 * Loads a user's gaps by guid, then passes the result to the given view contract.
 */
package com.yandex.messaging.ui.chatinfo

internal suspend fun ContactInfoController.bindView3(
    userGuid: String,
    viewContract: ContactInfoController.ViewContract
) {
    val gaps = getUserGaps.execute(userGuid)
    viewContract.onUserGaps(gaps)
}
