/*
 * Starts phone binding from the entered number and, on success, reports analytics and asks the
 * router's shared view model to show the SMS code screen as a dialog. Failures are mapped to an
 * EventError and published through error, and isLoading is cleared after either outcome.
 */
package com.yandex.passport.internal.ui.bind_phone.phone_number

import androidx.lifecycle.MutableLiveData
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.analytics.DomikScreenSuccessMessages
import com.yandex.passport.internal.ui.ErrorMapper
import com.yandex.passport.internal.ui.base.ShowFragmentInfo
import com.yandex.passport.internal.ui.bind_phone.BindPhoneHelper
import com.yandex.passport.internal.ui.bind_phone.BindPhoneTrack
import com.yandex.passport.internal.ui.domik.DomikRouter
import com.yandex.passport.internal.ui.domik.SmsFragmentFactory
import com.yandex.passport.internal.ui.EventError
import com.yandex.passport.internal.ui.bind_phone.sms.BindPhoneSmsFragment

internal class BindPhoneNumberViewModel(
    private val bindPhoneHelper: BindPhoneHelper,
    private val analyticsReporter: DomikStatefulReporter,
    private val domikRouter: DomikRouter,
    private val errorMapper: ErrorMapper
) {
    val isLoading = MutableLiveData<Boolean>()
    val error = MutableLiveData<EventError>()

    /**
     * Writes LiveData with setValue, so it must be called on the main thread; the SMS fragment
     * factory receives the two values returned by startBinding, in order.
     */
    suspend fun startBinding(bindPhoneTrack: BindPhoneTrack, phoneNumberStr: String) {
        try {
            val pair = bindPhoneHelper.startBinding(bindPhoneTrack, phoneNumberStr)
            analyticsReporter.report(DomikScreenSuccessMessages.BindPhoneNumber.smsSent)
            domikRouter.commonViewModel.showFragmentEvent.value = ShowFragmentInfo(
                SmsFragmentFactory(pair.first, pair.second, 0),
                BindPhoneSmsFragment.FRAGMENT_TAG,
                true,
                ShowFragmentInfo.AnimationType.DIALOG
            )
        } catch (e: Exception) {
            // Only the mapped error is published; no fragment event is sent when binding fails.
            error.value = errorMapper.map(e)
        }
        // Runs after both success and a caught exception, so the loading indicator is turned off
        // either way.
        isLoading.value = false
    }
}
