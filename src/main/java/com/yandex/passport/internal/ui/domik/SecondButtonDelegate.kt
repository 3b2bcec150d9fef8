/*
 * Describes what the password screen shows. There is a mandatory primary button, plus optional
 * second, third and restore buttons. Each button pairs an Int label and an optional Int icon with
 * the OnClickAction it triggers. Availability flags, the social configuration and report
 * parameters complete the model.
 */
package com.yandex.passport.internal.ui.domik

import com.yandex.passport.internal.SocialConfiguration

class SecondButtonDelegate {
    class PasswordScreenModel(
        val primaryButton: Button,
        val secondButton: Button?,
        val thirdButton: Button?,
        val neophonishRestoreButton: Button?,
        val isPasswordAvailable: Boolean,
        val isTotpAvailable: Boolean,
        val social: SocialConfiguration?,
        val reportParams: Map<String, String>
    ) {
        class Button(
            val label: Int,
            val method: OnClickAction,
            val icon: Int? = null
        )

        /**
         * Each button carries one of these values, which identifies the action a click performs.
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
