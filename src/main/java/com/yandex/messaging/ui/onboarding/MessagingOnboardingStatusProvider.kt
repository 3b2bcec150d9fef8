package com.yandex.messaging.ui.onboarding

import com.yandex.messaging.plugins.MessengerPlugins
import onboarding.OnboardingStatusComponent

/** The onboarding's status, from the OnboardingStatus feature module where the host ships it. */
class MessagingOnboardingStatusProvider {
    fun getStatus(): OnboardingStatusComponent? =
        MessengerPlugins.OnboardingStatus.createComponent { object : OnboardingStatusDependencies {} }
}
