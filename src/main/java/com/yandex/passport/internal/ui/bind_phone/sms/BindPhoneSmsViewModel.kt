/*
 * Handles the SMS step of phone binding: resending the code and checking the code the user
 * entered. Both methods publish mapped errors through error and clear isLoading when they finish.
 * resendSms writes with setValue, while verifySms uses postValue. A successful check reports
 * analytics and hands the track to the router's onBindSuccess.
 */
package com.yandex.passport.internal.ui.bind_phone.sms

import androidx.lifecycle.MutableLiveData
import com.dorvivex.darkside.service.LogLevel
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.ui.EventError
import com.yandex.passport.internal.analytics.DomikScreenSuccessMessages
import com.yandex.passport.internal.ui.ErrorMapper
import com.yandex.passport.internal.ui.bind_phone.BindPhoneHelper
import com.yandex.passport.internal.ui.bind_phone.BindPhoneTrack
import com.yandex.passport.internal.ui.domik.DomikRouter
import com.yandex.passport.internal.ui.util.ResendSmsLiveData
import logging.Logger

internal class BindPhoneSmsViewModel(
    private val bindPhoneHelper: BindPhoneHelper,
    private val analyticsReporter: DomikStatefulReporter,
    private val domikRouter: DomikRouter,
    private val errorMapper: ErrorMapper
) {

    val error = MutableLiveData<EventError>()
    val isLoading = MutableLiveData<Boolean>()
    val resendSmsLiveData = ResendSmsLiveData()

    /**
     * A null track throws inside the try, so it is published as a mapped error instead of
     * escaping; on success the helper's result goes to resendSmsLiveData.
     */
    suspend fun resendSms(track: BindPhoneTrack?) {
        try {
            val data = bindPhoneHelper.resendSms(track!!)
            resendSmsLiveData.value = data
        } catch (e: Throwable) {
            // Logs only when the logger is enabled; the error is published either way.
            if (Logger.isEnabled()) {
                Logger.log(LogLevel.ERROR, "Resend sms error:", "", e)
            }
            error.value = errorMapper.map(e)
        }
        isLoading.value = false
    }

    /**
     * Calls commitCode synchronously, so it runs off the main thread and posts its results.
     * Analytics and onBindSuccess follow only when it returns without throwing.
     */
    fun verifySms(track: BindPhoneTrack?, code: String) {
        try {
            // A null track throws here and is handled like any other commit failure, ending up as
            // a posted error.
            bindPhoneHelper.commitCode(track!!, code)
            analyticsReporter.report(DomikScreenSuccessMessages.BindPhoneSms.successBind)
            domikRouter.onBindSuccess(track)
        } catch (e: Throwable) {
            error.postValue(errorMapper.map(e))
            if (Logger.isEnabled()) {
                Logger.log(LogLevel.ERROR, "Verify sms error:", "", e)
            }
        }
        // Posted after both outcomes, so the loading state is cleared without needing the main
        // thread.
        isLoading.postValue(false)
    }
}
