/*
 * Maps each kind of privacy setting to the string resource of its title, as the Int result of
 * PrivacyBucket's handler.
 */
package com.yandex.messaging.ui.settings.privacy

import com.yandex.messaging.internal.entities.PrivacyBucket
import ru.yandex.mobile.gasstations.R

/** A privacy setting's title. */
class TitleHandler : PrivacyBucket.Handler<Int> {
    override fun privateChats() = R.string.profile_privacy_private_chats

    override fun onlineStatus() = R.string.profile_privacy_online_status

    override fun search() = R.string.profile_privacy_search
}
