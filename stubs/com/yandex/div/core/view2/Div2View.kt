// Stand-in for DivKit's view (com.yandex.div.core.view2): a plain view that keeps the data and tag it is
// given and resolves its expressions from its context's global variables; no layout is rendered.
package com.yandex.div.core.view2

import android.content.Context
import android.widget.FrameLayout
import com.yandex.div.DivDataTag
import com.yandex.div.core.Div2Context
import com.yandex.div.core.DivViewFacade
import com.yandex.div.json.expressions.ExpressionResolver
import com.yandex.div2.DivAction
import com.yandex.div2.DivData

class Div2View(context: Context) : FrameLayout(context), DivViewFacade {
    var divData: DivData? = null
        private set
    var dataTag: DivDataTag = DivDataTag.INVALID
        private set

    override val expressionResolver = object : ExpressionResolver {
        override fun variable(name: String) = (context as? Div2Context)?.globalVariableController?.get(name)?.value
    }

    /** Keeps the data unless it is the data already shown under the same tag; true when it was taken. */
    fun setData(data: DivData?, tag: DivDataTag): Boolean {
        if (data == null || (data === divData && tag == dataTag)) return false
        divData = data
        dataTag = tag
        contentDescription = data.logId
        return true
    }

    /** Hands the action to the context's action handler. */
    fun handleAction(action: DivAction): Boolean =
        (context as? Div2Context)?.configuration?.actionHandler?.handleAction(action, this) ?: false
}
