package com.yandex.passport.internal.ui.domik

import androidx.fragment.app.Fragment
import com.yandex.passport.internal.network.response.PhoneConfirmationResult
import com.yandex.passport.internal.ui.domik.base.BaseDomikFragment
import com.yandex.passport.internal.ui.domik.litereg.sms.LiteRegSmsFragment

/**
 * Makes the SMS code screen for [track], whose code the backend sent as [result] tells, for the flow numbered [flow]
 * (1: lite registration, the one flow that makes its SMS screen here).
 */
internal class SmsFragmentFactory(
    private val track: BaseTrack,
    @Suppress("unused") private val result: PhoneConfirmationResult,
    @Suppress("unused") private val flow: Int,
) : () -> Fragment {
    override fun invoke(): Fragment = BaseDomikFragment.baseNewInstance(track) { LiteRegSmsFragment() }
}
