/*
 * Logs badge shows and clicks through PlusSdkLogger at info level under the SDK tag; nothing is
 * sent elsewhere.
 */
package com.yandex.plus.home.badge.widget

import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.home.analytics.evgen.EvgenAnalytics
import com.yandex.plus.home.badge.BadgeData
import com.yandex.plus.home.badge.api.BadgeDisplayMode

/** The badge's analytics: what it showed, and what a click on it did. */
class PlusBadgeRenderer {
    /**
     * One click sender per renderer.
     */
    val sender = ClickSender()

    /**
     * Logs the whole BadgeData through its data-class toString.
     */
    fun render(data: BadgeData, isDarkTheme: Boolean, mode: BadgeDisplayMode) =
        PlusSdkLogger.info(PlusLogTag.SDK, "Badge shown: id=${data.id}, dark=$isDarkTheme, mode=$mode, data=$data")

    class ClickSender {
        // The amount arrives already formatted as a String and is logged as given, with the action
        // type's name.
        fun send(
            plusSdkBadgeId: String,
            plusSdkImage: String?,
            amount: String,
            isManualMode: Boolean,
            actionType: EvgenAnalytics.ActionType,
        ) = PlusSdkLogger.info(
            PlusLogTag.SDK,
            "Badge clicked: id=$plusSdkBadgeId, image=$plusSdkImage, amount=$amount, manual=$isManualMode, action=$actionType",
        )
    }
}

