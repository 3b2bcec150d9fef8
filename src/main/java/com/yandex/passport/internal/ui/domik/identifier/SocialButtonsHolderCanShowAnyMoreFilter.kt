/*
 * Wraps a SocialButtonsHolder as a FeatureFlag predicate, answering each flag from its analytics
 * reporter's isEnabled check.
 */
package com.yandex.passport.internal.ui.domik.identifier

import com.yandex.passport.internal.flags.FeatureFlag

internal class SocialButtonsHolderCanShowAnyMoreFilter(
    private val holder: SocialButtonsHolder
) : (FeatureFlag) -> Boolean {

    override fun invoke(flag: FeatureFlag): Boolean {
        // Nothing is cached, so every call asks the reporter again.
        return holder.analyticsReporter.isEnabled(flag)
    }
}
