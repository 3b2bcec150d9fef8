package com.yandex.bank.core.divkit.ui

import android.net.Uri
import com.yandex.div.json.expressions.Expression
import com.yandex.div2.DivAction
import g00.i_2
import g00.p0_2
import o20.j0
import uiutils.screenName

/**
 * Gives the host view's actionHandler the first chance at URL actions. Anything it does not handle
 * falls through to default handling.
 */
internal class BankDivViewActionHandler(
    private val hostView: BankDivView
) : i_2() {

    private fun handleUrlAction(
        url: Expression<Uri>?,
        resolver: p0_2,
        handleSuper: () -> Boolean
    ): Boolean {
        val handler = hostView.actionHandler
        // A missing handler is logged with the screen name and counts as unhandled.
        val handled = if (handler == null) {
            r20.i_2.q(
                "BankDivView.actionHandler is null, while DivAction is handling on screen ${hostView.screenName()}"
            )
            false
        } else {
            // A null URL, or one that resolves to null, counts as unhandled.
            url?.b(resolver.expressionResolver)?.let { handler(it) } ?: false
        }

        // handleSuper runs only when the host handler returned false.
        return handled || handleSuper()
    }

    override fun a(
        action: DivAction,
        view: p0_2
    ): Boolean = handleUrlAction(action.g, view) { super.a(action, view) }

    override fun b(
        action: j0,
        view: p0_2
    ): Boolean = handleUrlAction(action.url, view) { super.b(action, view) }
}
