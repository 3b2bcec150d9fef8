package com.yandex.dsl.bricks

import android.content.Context
import android.view.View

import com.yandex.bricks.Brick

import layoutdsl.LayoutContext
import layoutdsl.LayoutScope
import views.ViewFinder

abstract class BrickBuilder(final override val ctx: Context) : Brick(), LayoutScope {

    init {
        LayoutContext(ctx)
    }

    /**
     * lazy defers createRootView until the first getView, so the subclass's own fields are
     * initialized before it runs.
     */
    private val rootView = lazy { createRootView(this@BrickBuilder) }

    init {
        ViewFinder {
            getView()
        }
    }

    override fun getView(): View = rootView.value

    abstract fun createRootView(router: LayoutScope): View

}
