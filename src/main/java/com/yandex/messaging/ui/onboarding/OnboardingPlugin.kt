package com.yandex.messaging.ui.onboarding

import onboarding.OnboardingComponent
import pluginapi.Plugin

/** The Onboarding feature module's entry, built by its class name; the module itself is not shipped here. */
interface OnboardingPlugin : Plugin<OnboardingDependencies>, OnboardingComponent
