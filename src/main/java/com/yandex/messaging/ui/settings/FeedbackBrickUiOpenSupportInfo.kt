/*
 * Opens a support page through the router, using the team URL resource when the environment check
 * passes and the regular support URL resource otherwise.
 */
package com.yandex.messaging.ui.settings

import com.yandex.messaging.EnvironmentChecks
import ru.yandex.mobile.gasstations.R

internal fun FeedbackBrickUi.openSupportInfo() {
    val supportUrl =
        if (EnvironmentChecks.check(uiContext.environment)) {
            uiContext.context.resources.getString(R.string.messenger_profile_support_info_team_url)
        } else {
            uiContext.context.resources.getString(R.string.messenger_profile_support_info_url)
        }
    router.openUri(supportUrl)
}
