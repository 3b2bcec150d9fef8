package com.yandex.passport.internal.ui.domik

import com.yandex.passport.internal.SocialConfiguration

internal class SecondButtonDelegate {
    /**
     * Button and flag data for the password screen. It holds only values, and the actions are
     * resolved elsewhere from OnClickAction.
     */
    class PasswordScreenModel(
        val primaryButton: ScreenButton?,
        val secondaryButton: ScreenButton?,
        val tertiaryButton: ScreenButton?,
        val socialButton: ScreenButton?,
        val isSmsAvailable: Boolean,
        val isMagicLinkAvailable: Boolean,
        val socialConfiguration: SocialConfiguration?,
        val extraParams: Map<String, String>?
    ) {
        class ScreenButton(
            val textRes: Int,
            val onClick: OnClickAction,
            val visibility: Int = 0
        )

        /**
         * Adding a constant requires every `when` over this enum to handle it.
         */
        enum class OnClickAction {
            PASSWORD,
            SMS,
            MAGIC_LINK,
            NEO_PHONISH_RESTORE,
            SOCIAL
        }
    }
}
