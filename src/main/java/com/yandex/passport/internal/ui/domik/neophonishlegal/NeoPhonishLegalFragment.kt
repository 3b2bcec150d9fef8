package com.yandex.passport.internal.ui.domik.neophonishlegal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.yandex.passport.R
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.base.BaseDomikFragment

/** The terms a new account by phone accepts: accepting registers it with the track's names and confirmed phone. */
internal class NeoPhonishLegalFragment : BaseDomikFragment<NeoPhonishViewModel, RegTrack>() {

    override fun createViewModel(component: PassportProcessGlobalComponent) = domikComponent.newNeoPhonishViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.passport_fragment_domik_legal, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        submitButton.setOnClickListener { viewModel.registerNeoPhonishInteration.register(currentTrack) }
    }

    /** The backend's word on the names or the phone is shown under the terms. */
    override fun isFieldErrorSupported(errorCode: String) = true

    override fun getScreenId() = DomikStatefulReporter.Screen.NEOPHONISH_LEGAL

    companion object {
        val TAG: String = NeoPhonishLegalFragment::class.java.canonicalName!!
    }
}
