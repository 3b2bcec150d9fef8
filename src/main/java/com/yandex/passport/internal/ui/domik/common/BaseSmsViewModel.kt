package com.yandex.passport.internal.ui.domik.common

import androidx.lifecycle.viewModelScope
import com.yandex.passport.internal.network.backend.requests.SmsCodeVerificationRequest
import com.yandex.passport.internal.ui.domik.BaseTrack
import com.yandex.passport.internal.ui.domik.base.BaseDomikViewModel
import com.yandex.passport.internal.usecase.RequestSmsUseCase
import kotlinx.coroutines.launch

/**
 * The model of an SMS code screen: the backend confirms the code on the track, then [onPhoneConfirmed] goes on; on the
 * screen's asking, [requestSmsUseCase] has the backend send the phone a new code.
 */
abstract class BaseSmsViewModel(
    private val smsCodeVerificationRequest: SmsCodeVerificationRequest,
    private val requestSmsUseCase: RequestSmsUseCase<*>,
) : BaseDomikViewModel() {

    fun confirmCode(track: BaseTrack, code: String) {
        viewModelScope.launch {
            setProgress(true)
            smsCodeVerificationRequest.execute(SmsCodeVerificationRequest.Params(track.environment, track.requireTrackId(), code, false))
                .onSuccess { onPhoneConfirmed(track) }
                .onFailure { showError(errorMapper.map(it)) }
            setProgress(false)
        }
    }

    /** The code signs the track's account in: the backend sends it to the account's own phone. */
    open val authBySms get() = false

    /** The backend sends the track's phone a new code, which replaces the last one; a phone confirmed meanwhile goes on. */
    fun resendSms(track: BaseTrack) {
        viewModelScope.launch {
            @Suppress("UNCHECKED_CAST")
            (requestSmsUseCase as RequestSmsUseCase<BaseTrack>).execute(
                RequestSmsUseCase.Params(track, null, authBySms, { _, _ -> }, ::onPhoneConfirmed, ::showError, ::setProgress)
            )
        }
    }

    abstract fun onPhoneConfirmed(track: BaseTrack)
}
