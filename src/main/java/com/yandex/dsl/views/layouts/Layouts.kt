package com.yandex.dsl.views.layouts

import android.content.Context
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import viewdsl.ChildScope
import viewdsl.LayoutScope

/** A vertical LinearLayout built in code. */
open class VerticalLayout(context: Context) : LinearLayout(context), ChildScope<LinearLayout.LayoutParams> {
    init {
        orientation = VERTICAL
    }

    override fun createLayoutParams(width: Int, height: Int) = LinearLayout.LayoutParams(width, height)
}

/** A FrameLayout built in code. */
open class FrameLayoutScope(context: Context) : FrameLayout(context), ChildScope<FrameLayout.LayoutParams> {
    override fun createLayoutParams(width: Int, height: Int) = FrameLayout.LayoutParams(width, height)
}

/** The same code-built FrameLayout, as the layout DSL's callers name it. */
typealias FrameLayoutUi = FrameLayoutScope

/** A Toolbar built in code. */
open class ToolbarView(context: Context) : Toolbar(context), ChildScope<Toolbar.LayoutParams> {
    override fun createLayoutParams(width: Int, height: Int) = Toolbar.LayoutParams(width, height)
}

fun LayoutScope.verticalLayout(init: VerticalLayout.() -> Unit): VerticalLayout = VerticalLayout(ctx).apply(init)

fun LayoutScope.frameLayout(init: FrameLayoutUi.() -> Unit): FrameLayoutUi = FrameLayoutScope(ctx).apply(init)
