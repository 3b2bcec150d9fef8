package com.yandex.messaging.ui.onboarding

/** What the messenger hands the OnboardingStatus feature module. */
interface OnboardingStatusDependencies
