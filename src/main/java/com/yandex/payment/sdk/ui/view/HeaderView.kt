package com.yandex.payment.sdk.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import ru.yandex.mobile.gasstations.R

/** The top of an SDK screen: its title and a close button. */
class HeaderView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val back = Button(context).also {
        it.setText(R.string.paymentsdk_back)
        it.visibility = View.GONE
        addView(it)
    }
    private val title = TextView(context).also { addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }
    private val exit = Button(context).also {
        it.id = R.id.paymentsdk_header_exit
        it.setText(R.string.paymentsdk_close)
        addView(it)
    }

    fun setTitleText(text: String?) {
        title.text = text
        title.visibility = if (text == null) View.GONE else View.VISIBLE
    }

    /** Shows the close button, which calls [onExit], or hides it. */
    fun setExitEnabled(enabled: Boolean, onExit: () -> Unit) {
        exit.visibility = if (enabled) View.VISIBLE else View.GONE
        exit.setOnClickListener { onExit() }
    }

    fun setExitCallback(enabled: Boolean, onExit: () -> Unit) = setExitEnabled(enabled, onExit)

    companion object {
        /** Hides the header's back button and drops its action. */
        fun resetBackButton(headerView: HeaderView) {
            headerView.back.visibility = View.GONE
            headerView.back.setOnClickListener(null)
        }
    }
}
