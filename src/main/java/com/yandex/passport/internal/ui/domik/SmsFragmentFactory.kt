package com.yandex.passport.internal.ui.domik

import androidx.fragment.app.Fragment
import com.yandex.passport.internal.network.response.PhoneConfirmationResult
import com.yandex.passport.internal.ui.domik.base.BaseDomikFragment
import com.yandex.passport.internal.ui.domik.litereg.sms.LiteRegSmsFragment
import com.yandex.passport.internal.ui.bind_phone.BindPhoneTrack
import com.yandex.passport.internal.ui.bind_phone.sms.BindPhoneSmsFragment

/**
 * Makes the SMS code screen for [track], whose code the backend sent as [result] tells, for the flow numbered [flow]
 * (0: binding a phone, 1: lite registration).
 */
internal class SmsFragmentFactory(
    private val track: BaseTrack,
    @Suppress("unused") private val result: PhoneConfirmationResult,
    private val flow: Int,
) : () -> Fragment {
    override fun invoke(): Fragment =
        if (flow == 0) BindPhoneSmsFragment.newInstance(track as BindPhoneTrack) else BaseDomikFragment.baseNewInstance(track) { LiteRegSmsFragment() }
}
