/*
 * Three-argument function object that ignores its arguments and returns what a() on the wrapped
 * value gives.
 */
package com.yandex.passport.internal.ui.sloth.menu

import android.content.Context
import kotlin.jvm.internal.Lambda

class UserMenuIncludeLambda2(private val ui: d6.e) : Lambda<Any?>(3), (Context, Int, Int) -> Any? {

    override fun invoke(ctx: Context, horizontalBarsHeight: Int, verticalBarsHeight: Int): Any? = ui.a()
}
