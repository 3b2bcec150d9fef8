/*
 * Inflates the one XML layout resource given at construction into a view with no parent. The style
 * and theme arguments are not read.
 */
package com.yandex.passport.internal.ui.common.web

import android.content.Context
import android.view.LayoutInflater
import android.view.View

class ErrorLayoutXmlCreator1(private val xmlLayoutRes: Int) : (Context, Int, Int) -> View {
    override fun invoke(context: Context, style: Int, theme: Int): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        return inflater.inflate(xmlLayoutRes, null, false)
    }
}
