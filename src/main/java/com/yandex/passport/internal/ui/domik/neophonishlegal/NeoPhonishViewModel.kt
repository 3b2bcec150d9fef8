/*
 * Runs neo-phonish registration for the legal screen. When the registration interaction succeeds
 * with a registration track and a result, it records the screen success for analytics and then
 * passes both values to the router to finish registration.
 */
package com.yandex.passport.internal.ui.domik.neophonishlegal

import com.yandex.passport.internal.analytics.DomikScreenSuccessMessages
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.helper.DomikLoginHelper
import com.yandex.passport.internal.interaction.NeoPhonishRegisterInteraction
import com.yandex.passport.internal.ui.domik.DomikRouter
import com.yandex.passport.internal.ui.domik.base.BaseDomikViewModel

internal class NeoPhonishViewModel(
    val domikRouter: DomikRouter,
    domikLoginHelper: DomikLoginHelper,
    statefulReporter: DomikStatefulReporter,
) : BaseDomikViewModel() {

    /**
     * The success callback reports first and routes second, so the success event is logged before
     * the router moves on. The `errors` passed in come from the base view model.
     */
    val registerNeoPhonishInteration = addInteraction(
        NeoPhonishRegisterInteraction(domikLoginHelper, errors) { regTrack, domikResult ->
            statefulReporter.reportScreenSuccess(DomikScreenSuccessMessages.NeoPhonishRegLegal.successNeoPhonishReg)
            domikRouter.finishRegistration(regTrack, domikResult)
        }
    )

}
