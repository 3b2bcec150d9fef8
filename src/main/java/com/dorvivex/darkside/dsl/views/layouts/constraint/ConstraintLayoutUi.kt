package com.dorvivex.darkside.dsl.views.layouts.constraint

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorvivex.darkside.dsl.views.LayoutUi
import viewdsl.ViewScope

/**
 * A UI on a ConstraintLayout: views are added with [addToLayout] as the subclass builds them, and
 * placed by [constraints] when the root is first asked for.
 */
abstract class ConstraintLayoutUi(ctx: Context) : LayoutUi<ConstraintLayout>(ctx) {

    val layout: ConstraintLayout = ConstraintLayout(ctx)

    fun <V : View> addToLayout(view: V): V {
        if (view.id == View.NO_ID) view.id = View.generateViewId()
        layout.addView(view)
        return view
    }

    abstract fun ConstraintSetBuilder.constraints()

    /** Styles the finished layout; nothing by default. */
    open fun ConstraintLayout.applyLayoutStyle() {}

    internal fun configure(builder: ConstraintSetBuilder) = builder.constraints()

    internal fun attach(layout: ConstraintLayout) = layout.applyLayoutStyle()

    final override fun ViewScope.createView(): ConstraintLayout = ConstraintLayoutUiRootInit(this@ConstraintLayoutUi).invoke()
}
