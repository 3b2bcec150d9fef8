package com.yandex.dsl.views.layouts.constraint

import android.content.Context
import com.dorvivex.darkside.dsl.views.layouts.constraint.ConstraintLayoutUi

/** A UI on a ConstraintLayout whose children are placed by [applyConstraints]. */
abstract class ConstraintLayoutBase(ctx: Context) : ConstraintLayoutUi(ctx) {
    val rootView get() = layout

    abstract fun ConstraintSetBuilder.applyConstraints()

    final override fun com.dorvivex.darkside.dsl.views.layouts.constraint.ConstraintSetBuilder.constraints() =
        ConstraintSetBuilder(this).applyConstraints()
}
