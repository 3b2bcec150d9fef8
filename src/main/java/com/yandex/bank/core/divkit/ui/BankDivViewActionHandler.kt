/*
 * Passes the URL of a DivAction or DivSightAction to the host view's actionHandler. DivKit's
 * default handling runs whenever that handler is unset, the URL is absent, or the handler returns
 * false.
 */
package com.yandex.bank.core.divkit.ui

import android.net.Uri
import com.yandex.div.json.expressions.Expression
import com.yandex.div.core.DivActionHandler
import com.yandex.div.core.DivViewFacade
import com.yandex.div2.DivAction
import com.yandex.div2.DivSightAction
import logging.Logger
import uiutils.screenName

internal class BankDivViewActionHandler(
    private val hostView: BankDivView
) : DivActionHandler() {

    private fun handleUrlAction(
        url: Expression<Uri>?,
        resolver: DivViewFacade,
        handleSuper: () -> Boolean
    ): Boolean {
        val handler = hostView.actionHandler
        val handled = if (handler == null) {
            Logger.error(
                "BankDivView.actionHandler is null, while DivAction is handling on screen ${hostView.screenName()}"
            )
            false
        } else {
            // The URL expression is evaluated with the view's expression resolver. A null URL
            // gives false without calling the handler.
            url?.evaluate(resolver.expressionResolver)?.let { handler(it) } ?: false
        }

        // Because || short-circuits, the default handling runs only when the host handler did not
        // claim the action.
        return handled || handleSuper()
    }

    override fun handleAction(
        action: DivAction,
        view: DivViewFacade
    ): Boolean = handleUrlAction(action.url, view) { super.handleAction(action, view) }

    override fun handleAction(
        action: DivSightAction,
        view: DivViewFacade
    ): Boolean = handleUrlAction(action.url, view) { super.handleAction(action, view) }
}
