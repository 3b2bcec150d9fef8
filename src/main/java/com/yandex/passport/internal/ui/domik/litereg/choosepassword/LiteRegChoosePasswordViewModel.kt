/*
 * Owns the registration interaction used by the password screen and routes its outcome. On success
 * it reports the password-screen success message and then tells LiteRegRouter to finish
 * registration with the track and result. On failure it maps the exception and stores it in the
 * errors value. The fragment starts the interaction in both cases, whether the user submits or
 * skips.
 */
package com.yandex.passport.internal.ui.domik.litereg.choosepassword

import com.yandex.passport.internal.analytics.DomikScreenSuccessMessages
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.helper.DomikLoginHelper
import com.yandex.passport.internal.interaction.RegisterLiteInteraction
import com.yandex.passport.internal.ui.domik.DomikResult
import com.yandex.passport.internal.ui.domik.LiteTrack
import com.yandex.passport.internal.ui.domik.base.BaseDomikViewModel
import com.yandex.passport.internal.ui.domik.litereg.LiteRegRouter

internal class LiteRegChoosePasswordViewModel(
    domikLoginHelper: DomikLoginHelper,
    liteRegRouter: LiteRegRouter,
    statefulReporter: DomikStatefulReporter
) : BaseDomikViewModel() {

    val liteRegInteraction = RegisterLiteInteraction(
        domikLoginHelper,
        { liteTrack: LiteTrack, result: DomikResult ->
            statefulReporter.reportSuccess(DomikScreenSuccessMessages.LiteRegPassword.regSuccess)
            // The success report is sent before the router is called.
            liteRegRouter.finishRegistration(liteTrack, result)
        },
        { _: LiteTrack, e: Exception ->
            errors.value = errorMapper.map(e)
        }
    )

    init {
        // The one interaction instance is passed to the base view model at construction time. Both
        // the submit path and the skip path in the fragment use this same instance.
        addInteraction(liteRegInteraction)
    }
}
