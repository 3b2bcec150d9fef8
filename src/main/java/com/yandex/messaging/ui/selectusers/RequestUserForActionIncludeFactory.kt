/*
 * Adapts a ScreenUi to a three-argument view factory that ignores the context and both style
 * arguments and returns the UI's existing root view.
 */
package com.yandex.messaging.ui.selectusers

import android.content.Context
import android.view.View
import kotlin.jvm.internal.Lambda
import screen.ScreenUi

class RequestUserForActionIncludeFactory(private val ui: ScreenUi) :
    Lambda<View>(3), (Context, Int, Int) -> View {

    override fun invoke(context: Context, defStyleAttr: Int, defStyleRes: Int): View {
        return ui.root
    }

}
