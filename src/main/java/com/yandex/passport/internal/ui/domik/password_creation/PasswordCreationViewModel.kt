/*
 * Backs the password-creation screen with three interactions. Login validation is exposed through
 * `LoginInteractionProvider` so the shared base fragment can check logins. Password validation and
 * neo-phonish registration each end the same way: they report their own success message, then call
 * the router to finish registration with the returned track and result.
 */
package com.yandex.passport.internal.ui.domik.password_creation

import com.yandex.passport.internal.analytics.DomikScreenSuccessMessages
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.helper.DomikLoginHelper
import com.yandex.passport.internal.interaction.LoginValidationInteraction
import com.yandex.passport.internal.interaction.NeoPhonishRegisterInteraction
import com.yandex.passport.internal.interaction.PasswordValidationInteraction
import com.yandex.passport.internal.network.backend.requests.LoginValidationRequest
import com.yandex.passport.internal.ui.domik.DomikRouter
import com.yandex.passport.internal.ui.domik.base.BaseDomikViewModel
import com.yandex.passport.internal.ui.domik.common.BasePasswordCreationFragment

internal class PasswordCreationViewModel(
    domikLoginHelper: DomikLoginHelper,
    domikRouter: DomikRouter,
    statefulReporter: DomikStatefulReporter,
    loginValidationRequest: LoginValidationRequest
) : BaseDomikViewModel(), BasePasswordCreationFragment.LoginInteractionProvider {

    /**
     * This override satisfies `LoginInteractionProvider`. It is built from the request alone and
     * has no error sink or success callback.
     */
    override val loginValidationInteraction = addInteraction(LoginValidationInteraction(loginValidationRequest))

    val passwordInteraction = addInteraction(PasswordValidationInteraction(domikLoginHelper, errors) { regTrack, domikResult ->
        statefulReporter.reportScreenSuccess(DomikScreenSuccessMessages.Password.successRegistration)
        domikRouter.finishRegistration(regTrack, domikResult)
    })

    /**
     * The registration flow is the same as the password path, but it reports the neo-phonish
     * success message, so analytics can tell the two registration routes apart.
     */
    val registerInteraction = addInteraction(
        NeoPhonishRegisterInteraction(domikLoginHelper, errors) { regTrack, domikResult ->
            statefulReporter.reportScreenSuccess(DomikScreenSuccessMessages.NeoPhonishRegLegal.successNeoPhonishReg)
            domikRouter.finishRegistration(regTrack, domikResult)
        }
    )
}
