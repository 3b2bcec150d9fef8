package com.yandex.passport.internal.ui.domik.litereg.phone

import androidx.lifecycle.viewModelScope
import com.yandex.passport.internal.analytics.DomikScreenSuccessMessages
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.helper.DomikLoginHelper
import com.yandex.passport.internal.interaction.RegisterLiteInteraction
import com.yandex.passport.internal.ui.base.ShowFragmentInfo
import com.yandex.passport.internal.ui.domik.LiteTrack
import com.yandex.passport.internal.ui.domik.SmsFragmentFactory
import com.yandex.passport.internal.ui.domik.base.BaseDomikViewModel
import com.yandex.passport.internal.ui.domik.litereg.LiteRegRouter
import com.yandex.passport.internal.ui.domik.litereg.sms.LiteRegSmsFragment
import com.yandex.passport.internal.usecase.RequestSmsUseCase
import kotlinx.coroutines.launch

/**
 * Phone entry step of lite registration. It either opens the SMS code screen or, when the phone is
 * already confirmed, registers straight away.
 */
internal class LiteRegPhoneNumberViewModel(
    domikLoginHelper: DomikLoginHelper,
    private val liteRegRouter: LiteRegRouter,
    private val statefulReporter: DomikStatefulReporter,
    private val requestSmsUseCase: RequestSmsUseCase<LiteTrack>
) : BaseDomikViewModel() {

    /**
     * Public because the router needs it in registerTrack. Success reports regSuccess and then
     * finishes registration. Failures are mapped and posted to errors.
     */
    val registerLiteInteraction = RegisterLiteInteraction(domikLoginHelper, { track, domikResult ->
        statefulReporter.reportSuccess(DomikScreenSuccessMessages.LiteRegPhone.regSuccess)
        liteRegRouter.finishRegistration(track, domikResult)
    }, { track, e -> errors.postValue(errorMapper.map(e)) })

    init {
        addInteraction(registerLiteInteraction)
    }

    fun requestSms(track: LiteTrack, country: String? = null) {
        // viewModelScope cancels the pending request once this view model is cleared.
        viewModelScope.launch {
            val params = RequestSmsUseCase.Params(track, country,
                onSmsRequested = { track, result ->
                    statefulReporter.reportSuccess(DomikScreenSuccessMessages.LiteRegPhone.smsSent)
                    liteRegRouter.commonViewModel.showFragmentEvent.postValue(
                        ShowFragmentInfo(SmsFragmentFactory(track, result, 1), LiteRegSmsFragment.TAG, true)
                    )
                },
                onPhoneConfirmed = { track ->
                    statefulReporter.reportSuccess(DomikScreenSuccessMessages.LiteRegPhone.phoneConfirmed)
                    liteRegRouter.proceed(track, registerLiteInteraction)
                },
                onError = { showError(it) },
                onProgress = { setProgress(it) })

            requestSmsUseCase.execute(params)
        }
    }
}
