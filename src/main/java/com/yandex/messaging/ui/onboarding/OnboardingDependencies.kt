package com.yandex.messaging.ui.onboarding

/** What the messenger hands the Onboarding feature module. */
interface OnboardingDependencies
