/*
 * A no-argument function object that holds an OnboardingDependencies.Builder as its receiver.
 * Invoking it casts the receiver back to that builder and returns the result of its build().
 */
package com.yandex.messaging.ui.onboarding

import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnboardingControllerDepsModuleProvideController1(receiver: Any) : FunctionReferenceImpl(
    0,
    receiver,
    OnboardingDependencies.Builder::class.java,
    "build",
    "build()Lcom/yandex/messaging/ui/onboarding/OnboardingDependencies;",
    0
), () -> OnboardingDependencies {

    override fun invoke(): OnboardingDependencies {
        // Throws ClassCastException if the receiver is not a Builder.
        return (receiver as OnboardingDependencies.Builder).build()
    }
}
