package com.yandex.passport.internal.ui.domik.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.yandex.passport.R
import com.yandex.passport.internal.ui.base.BaseViewModel2
import com.yandex.passport.internal.ui.domik.BaseTrack
import com.yandex.passport.internal.ui.domik.base.BaseDomikFragment

/** The screen for the code that the backend sent by SMS: the next button has the model confirm it, the resend one send another. */
abstract class BaseSmsFragment : BaseDomikFragment<BaseViewModel2, BaseTrack>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.passport_fragment_domik_sms, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val code = view.findViewById<EditText>(R.id.edit_code)
        submitButton.setOnClickListener { (viewModel as BaseSmsViewModel).confirmCode(currentTrack, code.text.toString().trim()) }
        view.findViewById<View>(R.id.button_resend).setOnClickListener { (viewModel as BaseSmsViewModel).resendSms(currentTrack) }
    }

    /** The backend's word on the code is shown under it. */
    override fun isFieldErrorSupported(errorCode: String) = errorCode.startsWith("code")
}
