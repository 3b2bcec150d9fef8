package theming

import com.yandex.div.core.Div2Context
import com.yandex.div.data.Variable
import divkit.BankDivTheme

/**
 * Sets the theme's variable for every div shown in this context.
 */
fun Div2Context.applyTheme(theme: BankDivTheme) {
    globalVariableController.declare(Variable(theme.variableName, theme.value))
}
