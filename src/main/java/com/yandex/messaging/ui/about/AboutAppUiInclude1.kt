/*
 * Exposes an existing screen's root view as a three-argument view factory, ignoring the context
 * and size arguments.
 */
package com.yandex.messaging.ui.about

import android.content.Context
import android.view.View
import screen.ScreenUi

class AboutAppUiInclude1(
    private val ui: ScreenUi,
) : Function3<Context, Int, Int, View> {
    override fun invoke(
        ctx: Context,
        width: Int,
        height: Int,
    ): View = ui.root
}
