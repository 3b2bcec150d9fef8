/*
 * Asks RequestSmsUseCase to confirm the phone number entered during social registration and routes
 * by the outcome. If a code was sent, the SMS screen opens; if the phone is already confirmed,
 * registration continues. Errors and progress are passed on to the base view model.
 */
package com.yandex.passport.internal.ui.domik.social.phone

import androidx.lifecycle.viewModelScope
import com.yandex.passport.internal.analytics.DomikScreenSuccessMessages
import com.yandex.passport.internal.ui.base.ShowFragmentInfo
import com.yandex.passport.internal.ui.domik.social.SocialRegistrationTrack
import com.yandex.passport.internal.ui.domik.social.sms.SocialSmsFragment
import com.yandex.passport.internal.usecase.RequestSmsUseCase
import kotlinx.coroutines.launch

internal class SocialRegPhoneNumberViewModel : BasePhoneNumberViewModel(createDomikStatefulReporter = true) {

    /**
     * Подтверждения телефона
     *
     * @param track трек регистрации
     * @param country страна
     */
    fun requestSms(track: SocialRegistrationTrack, country: String) {
        // The call runs in viewModelScope, so it is cancelled when the view model is cleared.
        viewModelScope.launch {
            // Each lambda declares its own track parameter, which shadows the argument, so routing
            // uses the track that the use case returns.
            useCase(
                RequestSmsUseCase.Params(
                    track,
                    country,
                    { track, result ->
                        analyticsReporter.reportScreenSuccess(DomikScreenSuccessMessages.SocialRegPhone.smsSent)
                        // postValue lets the fragment event be posted from any thread; the
                        // fragment is created lazily from the returned track and result.
                        socialRegRouter.commonViewModel.showFragmentEvent.postValue(
                            ShowFragmentInfo(
                                { SocialSmsFragment.newInstance(track, result) },
                                SocialSmsFragment.FRAGMENT_TAG,
                                true,
                                ShowFragmentInfo.AnimationType.DIALOG
                            )
                        )
                    },
                    { track ->
                        analyticsReporter.reportScreenSuccess(DomikScreenSuccessMessages.SocialRegPhone.phoneConfirmed)
                        // Skips the SMS screen because no code entry is needed.
                        socialRegRouter.proceedWithConfirmedPhone(track, false)
                    },
                    { showError(it) },
                    { showProgress(it) }
                )
            )
        }
    }
}
