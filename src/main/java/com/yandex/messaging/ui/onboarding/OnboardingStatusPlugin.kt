package com.yandex.messaging.ui.onboarding

import onboarding.OnboardingStatusComponent
import pluginapi.Plugin

/** The OnboardingStatus feature module's entry, built by its class name; the module itself is not shipped here. */
interface OnboardingStatusPlugin : Plugin<OnboardingStatusDependencies>, OnboardingStatusComponent
