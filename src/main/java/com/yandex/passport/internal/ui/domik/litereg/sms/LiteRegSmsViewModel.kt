package com.yandex.passport.internal.ui.domik.litereg.sms

import com.yandex.passport.internal.analytics.DomikScreenSuccessMessages
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.helper.DomikLoginHelper
import com.yandex.passport.internal.interaction.RegisterLiteInteraction
import com.yandex.passport.internal.network.backend.requests.SmsCodeVerificationRequest
import com.yandex.passport.internal.ui.domik.BaseTrack
import com.yandex.passport.internal.ui.domik.LiteTrack
import com.yandex.passport.internal.ui.domik.common.BaseSmsViewModel
import com.yandex.passport.internal.ui.domik.litereg.LiteRegRouter
import com.yandex.passport.internal.usecase.RequestSmsUseCase

/**
 * SMS code step of lite registration. Once the code is confirmed, the track is registered.
 */
internal class LiteRegSmsViewModel(
    smsCodeVerificationRequest: SmsCodeVerificationRequest,
    domikLoginHelper: DomikLoginHelper,
    private val liteRegRouter: LiteRegRouter,
    private val statefulReporter: DomikStatefulReporter,
    requestSmsUseCase: RequestSmsUseCase<LiteTrack>
) : BaseSmsViewModel(smsCodeVerificationRequest, requestSmsUseCase) {

    /**
     * This is its own instance, not the phone screen's, so results are reported under
     * LiteRegSmsCode. The fragment's skip button also starts it.
     */
    val registerLiteInteraction = RegisterLiteInteraction(domikLoginHelper, { track, domikResult ->
        statefulReporter.reportSuccess(DomikScreenSuccessMessages.LiteRegSmsCode.regSuccess)
        liteRegRouter.finishRegistration(track, domikResult)
    }, { _, e -> errors.postValue(errorMapper.map(e)) })

    init {
        addInteraction(registerLiteInteraction)
    }

    override fun onPhoneConfirmed(track: BaseTrack) {
        statefulReporter.reportSuccess(DomikScreenSuccessMessages.LiteRegSmsCode.phoneConfirmed)
        // The cast expects a LiteTrack; any other track type throws ClassCastException.
        liteRegRouter.proceed(track as LiteTrack, registerLiteInteraction)
    }
}
