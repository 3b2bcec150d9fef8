/*
 * Base Brick whose view is built by the subclass's createRootView only once, lazily, on the first
 * getView call.
 */
package com.yandex.dsl.bricks

import android.content.Context
import android.view.View

import com.yandex.bricks.Brick

import viewdsl.LayoutScope

abstract class BrickBuilder(final override val ctx: Context) : Brick(), LayoutScope {

    private val rootView = lazy { createRootView() }

    override fun getView(): View = rootView.value

    abstract fun LayoutScope.createRootView(): View

}
