package com.yandex.plus.pay.ui.common.api.ui.view.accordion

import android.widget.TextView
import androidx.core.view.isVisible
import drawables.PayToolbarRouter
import ru.yandex.mobile.gasstations.R

/** Fills an accordion: its title (with the expand arrow) always shows, a tap on it shows or hides the body. */
internal class AccordionViewController(view: AccordionView, iconProvider: PayToolbarRouter) {
    private val title: TextView = view.findViewById(R.id.pay_sdk_accordion_title)
    private val body: TextView = view.findViewById(R.id.pay_sdk_accordion_body)

    init {
        title.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, iconProvider.expandIcon(view.context), null)
        title.setOnClickListener { body.isVisible = !body.isVisible }
    }

    fun setTitle(text: String) {
        title.text = text
    }

    fun setBody(text: String) {
        body.text = text
    }
}
