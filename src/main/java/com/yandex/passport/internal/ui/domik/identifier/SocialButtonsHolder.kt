/*
 * Wires six social buttons: the button id at each position is paired with the suspend function at
 * the same position, and a click launches that function in the given scope, which calls the
 * listener with a fixed social configuration. The configurations are built once in the companion
 * from each network's provider code. Both lists must stay in the same order, because zip pairs
 * them by position and drops anything left over in the longer list.
 */
package com.yandex.passport.internal.ui.domik.identifier

import android.view.View
import com.yandex.passport.R
import com.yandex.passport.api.PassportSocialConfiguration
import com.yandex.passport.internal.SocialConfiguration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The identifier's social buttons under [view]: a tap hands [listener] the button's network, which signs in on its page. */
internal class SocialButtonsHolder(view: View, scope: CoroutineScope, listener: (SocialConfiguration) -> Unit) {

    init {
        val clicks = listOf<suspend ((SocialConfiguration) -> Unit) -> Unit>(
            ::socialButtonsHolderOnClickListener1, ::socialButtonsHolderOnClickListener2, ::socialButtonsHolderOnClickListener3,
            ::socialButtonsHolderOnClickListener4, ::socialButtonsHolderOnClickListener5, ::socialButtonsHolderOnClickListener6,
        )
        val buttons = listOf(
            R.id.passport_button_social_1, R.id.passport_button_social_2, R.id.passport_button_social_3,
            R.id.passport_button_social_4, R.id.passport_button_social_5, R.id.passport_button_social_6,
        )
        // The result of findViewById is not checked for null, so each of the six ids has to be in
        // the layout under view.
        buttons.zip(clicks).forEach { (id, click) -> view.findViewById<View>(id).setOnClickListener { scope.launch { click(listener) } } }
    }

    companion object {
        /**
         * Only the network's provider code goes into the configuration.
         */
        private fun of(network: PassportSocialConfiguration) = SocialConfiguration(network.providerCode)

        /**
         * These are built once, when the companion is first used, and every holder shares them.
         */
        val firstButtonConfiguration = of(PassportSocialConfiguration.SOCIAL_VKONTAKTE)
        val secondButtonConfiguration = of(PassportSocialConfiguration.SOCIAL_FACEBOOK)
        val thirdButtonConfiguration = of(PassportSocialConfiguration.SOCIAL_TWITTER)
        val fourthButtonConfiguration = of(PassportSocialConfiguration.SOCIAL_ODNOKLASSNIKI)
        val fifthButtonConfiguration = of(PassportSocialConfiguration.SOCIAL_MAILRU)
        val sixthButtonConfiguration = of(PassportSocialConfiguration.SOCIAL_GOOGLE)
    }
}

/**
 * Runs in the holder's scope, so the listener is called on that scope's dispatcher.
 */
internal suspend fun socialButtonsHolderOnClickListener1(listener: (SocialConfiguration) -> Unit) {
        listener(SocialButtonsHolder.firstButtonConfiguration)
    }

internal suspend fun socialButtonsHolderOnClickListener2(listener: (SocialConfiguration) -> Unit) {
        listener(SocialButtonsHolder.secondButtonConfiguration)
    }

internal suspend fun socialButtonsHolderOnClickListener3(listener: (SocialConfiguration) -> Unit) {
        listener(SocialButtonsHolder.thirdButtonConfiguration)
    }

internal suspend fun socialButtonsHolderOnClickListener4(listener: (SocialConfiguration) -> Unit) {
        listener(SocialButtonsHolder.fourthButtonConfiguration)
    }

internal suspend fun socialButtonsHolderOnClickListener5(listener: (SocialConfiguration) -> Unit) {
        listener(SocialButtonsHolder.fifthButtonConfiguration)
    }

internal suspend fun socialButtonsHolderOnClickListener6(listener: (SocialConfiguration) -> Unit) {
        listener(SocialButtonsHolder.sixthButtonConfiguration)
    }
