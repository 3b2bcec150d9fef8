/*
 * Builds the "add new account" row as a FrameLayout holding one centered TextView. The title is
 * created when the object is constructed, so it exists before createView runs, and createView then
 * attaches it and sets its size.
 */
package com.yandex.passport.internal.ui.bouncer.roundabout.items

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.dorvivex.darkside.dsl.views.LayoutUi
import com.yandex.passport.R
import metrics.Dimens.dp
import viewdsl.ViewScope
import viewdsl.createView

class BadgedAddNewUi(context: Context) : LayoutUi<FrameLayout>(context) {
    val title: TextView = createView<TextView>(ctx).apply {
        setBackgroundResource(R.drawable.passport_roundabout_account)
        id = R.id.passport_roundabout_add_new_title
        setTextAppearance(android.R.style.TextAppearance_Material_Medium)
        setText(R.string.passport_acc_list_add_new_account)
        gravity = Gravity.CENTER
    }

    override fun ViewScope.createView(): FrameLayout = FrameLayout(ctx).apply {
        addView(title); title.apply {
            // The WRAP_CONTENT constructor arguments are overwritten at once, so the title fills
            // the parent's width and wraps its height.
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            // Keeps the row at least 56 dp tall even when the text is shorter.
            minHeight = dp(56)
        }
    }
}
