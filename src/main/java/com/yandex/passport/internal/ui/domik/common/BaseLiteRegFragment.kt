package com.yandex.passport.internal.ui.domik.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.yandex.passport.R
import com.yandex.passport.internal.ui.base.BaseViewModel2
import com.yandex.passport.internal.ui.domik.BaseTrack
import com.yandex.passport.internal.ui.domik.base.BaseDomikFragment

/** The screen that asks a registration for a phone number, under a header; the next button requests its SMS code. */
abstract class BaseLiteRegFragment : BaseDomikFragment<BaseViewModel2, BaseTrack>() {

    lateinit var headerView: TextView
    lateinit var phoneNumberInput: EditText

    /** Whether the screen offers to skip the number, in its options menu. */
    open fun isSkipEnabled(): Boolean = false

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(isSkipEnabled())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.passport_fragment_domik_phone_number, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        headerView = view.findViewById(R.id.text_message)
        phoneNumberInput = view.findViewById(R.id.edit_phone_number)
        submitButton.setOnClickListener { requestSms() }
    }

    abstract fun requestSms()
}
