package com.yandex.passport.internal.ui.bouncer.roundabout.items

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorvivex.darkside.dsl.views.LayoutUi
import com.yandex.passport.R
import units.dp
import viewdsl.ViewBuilder

class BadgedAddNewUi(context: Context) : LayoutUi(context) {
    val title: TextView = textView {
        setBackgroundResource(R.drawable.passport_roundabout_account)
        id = R.id.passport_roundabout_add_new_title
        androidx.camera.core.d_2.i.a(this)
        setText(R.string.passport_acc_list_add_new_account)
        // Centers the text inside the full-width title.
        gravity = Gravity.CENTER
    }

    override fun ViewBuilder.layout(): View = frameLayout {
        c(title) {
            layoutParams = b(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                // Overrides the wrap-content width passed above, so the title spans the whole
                // frame.
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            // Keeps the row at least 56dp tall even with short text.
            minHeight = dp(56)
        }
    }
}
