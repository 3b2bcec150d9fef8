/*
 * Finishes a sign-in by SMS once the code is confirmed. onPhoneConfirmed asks the backend to
 * authorize by the track's id in the track's environment. The returned account ends the sign-in
 * with the SMS login action, while a failure is mapped and shown. Progress stays on for the whole
 * call.
 */
package com.yandex.passport.internal.ui.domik.sms

import androidx.lifecycle.viewModelScope
import com.yandex.passport.api.PassportLoginAction
import com.yandex.passport.internal.entities.TrackId
import com.yandex.passport.internal.network.backend.requests.SmsCodeVerificationRequest
import com.yandex.passport.internal.ui.domik.AuthTrack
import com.yandex.passport.internal.ui.domik.BaseTrack
import com.yandex.passport.internal.ui.domik.DomikResult
import com.yandex.passport.internal.ui.domik.DomikRouter
import com.yandex.passport.internal.ui.domik.common.BaseSmsViewModel
import com.yandex.passport.internal.usecase.RequestSmsUseCase
import com.yandex.passport.internal.usecase.authorize.AuthorizeByTrackIdUseCase
import kotlinx.coroutines.launch

/** Signs the account of a track in once the code sent to its phone is confirmed: the backend hands the account over on the track. */
internal class AuthBySmsViewModel(
    smsCodeVerificationRequest: SmsCodeVerificationRequest,
    requestSmsUseCase: RequestSmsUseCase<AuthTrack>,
    private val authorizeByTrackIdUseCase: AuthorizeByTrackIdUseCase,
    private val domikRouter: DomikRouter,
) : BaseSmsViewModel(smsCodeVerificationRequest, requestSmsUseCase) {

    /**
     * Always true here, telling the base SMS model that this flow signs in.
     */
    override val authBySms get() = true

    override fun onPhoneConfirmed(track: BaseTrack) {
        viewModelScope.launch {
            setProgress(true)
            // The success branch casts the track to AuthTrack, so this path expects an AuthTrack.
            // The result is folded into either finishing the sign-in or showing the mapped error.
            authorizeByTrackIdUseCase.execute(AuthorizeByTrackIdUseCase.TrackIdParams(TrackId(track.environment, track.requireTrackId()))).fold(
                { domikRouter.finishAuth(track as AuthTrack, DomikResult.create(it, null, PassportLoginAction.SMS)) },
                { showError(errorMapper.map(it)) },
            )
            // Reached after whichever branch fold ran, so progress is turned off on success and on
            // failure alike.
            setProgress(false)
        }
    }
}
