package com.yandex.dsl.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import viewdsl.LayoutScope

/** A UI built in code for [ctx]: its views are made as it is constructed and laid out by [layout] on first use. */
abstract class LayoutUi(override val ctx: Context) : LayoutScope {

    abstract fun LayoutScope.layout(): View

    val root: View by lazy { layout() }

    fun rootView(): View = root
}

/** The layout resource [id] inflated for this UI, with no parent yet. */
@Suppress("UNCHECKED_CAST")
fun <V : View> LayoutUi.xmlLayout(@LayoutRes id: Int): V = LayoutInflater.from(ctx).inflate(id, null, false) as V

/** Adds [ui]'s root view to this layout. */
fun ViewGroup.include(ui: LayoutUi): View = ui.rootView().also { addView(it) }
