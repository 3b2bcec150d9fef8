package com.yandex.passport.internal.ui.domik.sms

import android.os.Bundle
import android.view.View
import com.yandex.passport.R
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.ui.domik.common.BaseSmsFragment

/** The code the backend sent the account's phone to sign it in: once it is confirmed, the account on the track is signed in. */
internal class AuthBySmsFragment : BaseSmsFragment() {

    override fun createViewModel(component: PassportProcessGlobalComponent) = domikComponent.newAuthBySmsViewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.button_skip).visibility = View.GONE
    }

    override fun getScreenId() = DomikStatefulReporter.Screen.SMS_CODE_ENTRY

    companion object {
        val TAG: String = AuthBySmsFragment::class.java.canonicalName!!
    }
}
