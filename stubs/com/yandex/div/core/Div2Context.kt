// Stand-in for DivKit's context and configuration (com.yandex.div.core): a themed context carrying the
// configuration (an action handler) and the global variables; the default action handler handles
// nothing, so the caller's own handling decides.
package com.yandex.div.core

import android.content.Context
import android.view.ContextThemeWrapper
import com.yandex.div.data.GlobalVariableController
import com.yandex.div.json.expressions.ExpressionResolver
import com.yandex.div2.DivAction
import com.yandex.div2.DivSightAction

interface DivViewFacade {
    val expressionResolver: ExpressionResolver
}

open class DivActionHandler {
    open fun handleAction(action: DivAction, view: DivViewFacade): Boolean = false

    open fun handleAction(action: DivSightAction, view: DivViewFacade): Boolean = false
}

class DivConfiguration private constructor(val actionHandler: DivActionHandler) {
    class Builder {
        private var actionHandler = DivActionHandler()

        fun actionHandler(handler: DivActionHandler) = apply { actionHandler = handler }
        fun build() = DivConfiguration(actionHandler)
    }
}

open class Div2Context(baseContext: Context, val configuration: DivConfiguration, themeResId: Int = 0) :
    ContextThemeWrapper(baseContext, themeResId) {
    val globalVariableController = GlobalVariableController()
}
