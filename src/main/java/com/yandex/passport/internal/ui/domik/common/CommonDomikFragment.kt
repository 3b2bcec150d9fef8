package com.yandex.passport.internal.ui.domik.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.yandex.passport.R
import com.yandex.passport.internal.ui.base.BaseViewModel2
import com.yandex.passport.internal.ui.domik.BaseTrack
import com.yandex.passport.internal.ui.domik.base.BaseDomikFragment
import textwatcher.SimpleTextWatcher

/** The screen that asks for the user's first and last names; the next button hands them on, trimmed. */
abstract class CommonDomikFragment : BaseDomikFragment<BaseViewModel2, BaseTrack>() {

    lateinit var errorView: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.passport_fragment_domik_names, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        errorView = view.findViewById(R.id.text_error)
        firstNameView().addTextChangedListener(SimpleTextWatcher { validateInput() })
        lastNameView().addTextChangedListener(SimpleTextWatcher { validateInput() })
        submitButton.setOnClickListener {
            onNamesEntered(firstNameView().text.toString().trim(), lastNameView().text.toString().trim())
        }
    }

    fun firstNameView(): TextView = requireView().findViewById(R.id.edit_first_name)

    fun lastNameView(): TextView = requireView().findViewById(R.id.edit_last_name)

    /** The names are checked on the next press; a change takes back the error of the last check. */
    fun validateInput() = hideError()

    /** Errors about the names are shown under them. */
    override fun isFieldErrorSupported(errorCode: String) = errorCode.contains("name")

    abstract fun onNamesEntered(firstName: String, lastName: String)
}
