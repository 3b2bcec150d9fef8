/*
 * Sends a magic link for a lite account from the intro screen through one interaction registered
 * with the base ViewModel. The success callback receives the lite track, reports magicLinkSent to
 * the stateful reporter, and then asks authRouter to open the magic-link screen for that track.
 * Reporting comes first, so the success event is recorded before navigation starts.
 */
package com.yandex.passport.internal.ui.domik.lite

import com.yandex.passport.common.analytics.AnalyticsHelper
import com.yandex.passport.internal.ContextUtils
import com.yandex.passport.internal.analytics.DomikScreenSuccessMessages
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.interaction.SendMagicLinkInteraction
import com.yandex.passport.internal.network.client.ClientChooser
import com.yandex.passport.internal.properties.PassportProperties
import com.yandex.passport.internal.ui.domik.AuthRouter
import com.yandex.passport.internal.ui.domik.base.BaseDomikViewModel

/**
 * Only authRouter and statefulReporter are kept as properties, because the success callback uses
 * them after construction. The other dependencies only set up the interaction.
 */
class SendMagicLinkVewModel(
    clientChooser: ClientChooser,
    contextUtils: ContextUtils,
    analyticsHelper: AnalyticsHelper,
    properties: PassportProperties,
    private val authRouter: AuthRouter,
    private val statefulReporter: DomikStatefulReporter,
) : BaseDomikViewModel() {

    /**
     * The second success argument is ignored. Failures go through errorMapper before reaching
     * errors.
     */
    private val sendMagicLinkInteraction = SendMagicLinkInteraction(
        clientChooser = clientChooser,
        contextUtils = contextUtils,
        analyticsHelper = analyticsHelper,
        properties = properties,
        successCallback = { liteTrack, _ ->
            statefulReporter.reportScreenSuccess(DomikScreenSuccessMessages.LiteAccountIntro.magicLinkSent)
            authRouter.openMagicLink(liteTrack, true)
        },
        failureCallback = { _, throwable ->
            errors.postValue(errorMapper.map(throwable))
        }
    ).also {
        // Registered right away during construction, so the interaction is tied to this ViewModel
        // before any send can start.
        addInteraction(it)
    }
}
