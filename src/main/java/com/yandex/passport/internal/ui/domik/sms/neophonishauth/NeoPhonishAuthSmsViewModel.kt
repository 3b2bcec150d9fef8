/*
 * Submits an entered SMS code by authorizing a neo-phonish account, reusing the SMS verification
 * and resend machinery of BaseSmsViewModel. AuthorizeNeoPhonishInteraction does the work: on
 * success the screen success event is reported and DomikRouter.onAuthorized receives the track and
 * result.
 */
package com.yandex.passport.internal.ui.domik.sms.neophonishauth

import com.yandex.passport.internal.analytics.DomikScreenSuccessMessages
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.helper.DomikLoginHelper
import com.yandex.passport.internal.interaction.AuthorizeNeoPhonishInteraction
import com.yandex.passport.internal.network.backend.requests.SmsCodeVerificationRequest
import com.yandex.passport.internal.ui.domik.DomikRouter
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.common.BaseSmsViewModel
import com.yandex.passport.internal.usecase.RequestSmsUseCase

/**
 * Обработчик полученной СМС
 *
 * @param smsCodeVerificationRequest обработчик проверки СМСКОДА
 */
class NeoPhonishAuthSmsViewModel(
    domikLoginHelper: DomikLoginHelper,
    smsCodeVerificationRequest: SmsCodeVerificationRequest,
    domikRouter: DomikRouter,
    statefulReporter: DomikStatefulReporter,
    requestSmsUseCase: RequestSmsUseCase<RegTrack>
) : BaseSmsViewModel<RegTrack>(smsCodeVerificationRequest, requestSmsUseCase) {

    /**
     * Built with the shared errors object and registered with the base view model. Its second
     * callback forwards its argument to requestSms.
     */
    val authInteraction = AuthorizeNeoPhonishInteraction(domikLoginHelper, errors, { regTrack, domikResult ->
        statefulReporter.reportScreenSuccess(DomikScreenSuccessMessages.NeoPhonishAuthSms.successNeoPhonishAuth)
        domikRouter.onAuthorized(regTrack, domikResult)
    }) {
        requestSms(it)
    }
        .also { registerInteraction(it) }

    override fun submitSmsCode(track: RegTrack) {
        // The track must already hold a phone number; a null here throws NullPointerException
        // before authorization starts.
        authInteraction.authorize(track, track.phoneNumber!!)
    }
}
