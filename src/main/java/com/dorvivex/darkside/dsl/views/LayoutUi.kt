/*
 * Base for views built through the view DSL: the first read of root calls createView, then
 * onRootCreated on that view, and caches the result for later reads.
 */
package com.dorvivex.darkside.dsl.views

import android.content.Context
import android.view.View
import viewdsl.ViewHelper
import viewdsl.ViewRoot
import viewdsl.ViewScope

abstract class LayoutUi<V : View>(ctx: Context) : ViewRoot<V>, ViewScope {
    override val ctx: Context = ctx

    private val helper = ViewHelper(ctx)

    abstract fun ViewScope.createView(): V

    open fun V.onRootCreated() {}

    final override val root by lazy {
        val view = createView()
        view.onRootCreated()
        view
    }
}
