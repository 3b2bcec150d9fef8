/*
 * Builds the click handler for social sign-in buttons. Each click logs a social-auth start event
 * for the identifier screen with the provider's name, reports the identifier screen's social
 * success message, and then asks the router to start social auth with the chosen configuration.
 */
package com.yandex.passport.internal.ui.domik.identifier

import com.yandex.passport.internal.SocialConfiguration
import com.yandex.passport.internal.analytics.DomikScreenSuccessMessages
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.analytics.SocialAnalyticsHelper
import com.yandex.passport.internal.ui.domik.DomikActivity
import java.util.Collections

internal fun DomikActivity.socialButtonClickListener(): (SocialConfiguration) -> Unit = { configuration ->
    val reporter = statefulReporter
    val provider = SocialAnalyticsHelper.getProviderName(
        configuration.providerCode,
        configuration.type != SocialConfiguration.Type.SOCIAL
    )
    reporter.reportScreenEvent(
        DomikStatefulReporter.Screen.IDENTIFIER,
        DomikStatefulReporter.Event.SOCIAL_AUTH_START,
        Collections.singletonMap("provider", provider)
    )
    statefulReporter.reportScreenSuccess(DomikScreenSuccessMessages.Identifier.social)
    domikHost.domikRouter.startSocialAuth(true, configuration, true, null)
}
