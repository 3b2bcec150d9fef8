package com.yandex.passport.internal.ui.domik.common

import androidx.lifecycle.viewModelScope
import com.yandex.passport.internal.network.backend.requests.SmsCodeVerificationRequest
import com.yandex.passport.internal.ui.domik.BaseTrack
import com.yandex.passport.internal.ui.domik.base.BaseDomikViewModel
import com.yandex.passport.internal.usecase.RequestSmsUseCase
import kotlinx.coroutines.launch

/** The model of an SMS code screen: the backend confirms the code on the track, then [onPhoneConfirmed] goes on. */
abstract class BaseSmsViewModel(
    private val smsCodeVerificationRequest: SmsCodeVerificationRequest,
    @Suppress("UNUSED_PARAMETER") requestSmsUseCase: RequestSmsUseCase<*>,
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

    abstract fun onPhoneConfirmed(track: BaseTrack)
}
