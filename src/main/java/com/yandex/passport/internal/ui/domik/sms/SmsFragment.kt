/*
 * Screen for the code sent to a registration's phone. It reuses the base SMS fragment, takes its
 * view model from the domik component, hides the skip button and reports itself as the phone
 * confirmation screen.
 */
package com.yandex.passport.internal.ui.domik.sms

import android.os.Bundle
import android.view.View
import com.yandex.passport.R
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.ui.domik.common.BaseSmsFragment

/** The code the backend sent the phone a registration gives: once it is confirmed, the registration goes on. */
internal class SmsFragment : BaseSmsFragment() {

    override fun createViewModel(component: PassportProcessGlobalComponent) = domikComponent.newSmsViewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after the base setup, so the skip button ends up hidden whatever the base set.
        view.findViewById<View>(R.id.button_skip).visibility = View.GONE
    }

    override fun getScreenId() = DomikStatefulReporter.Screen.PHONE_CONFIRMATION

    companion object {
        val TAG: String = SmsFragment::class.java.canonicalName!!
    }
}
