package linkaccount

import android.content.res.Configuration
import android.widget.Button
import com.yandex.plus.core.data.common.PlusColor
import com.yandex.plus.core.data.common.PlusThemedColor
import com.yandex.plus.ui.core.theme.PlusTheme
import kotlinx.coroutines.flow.StateFlow

/** The partner link button's look: the backend's text and its colours for the screen's theme. */
internal sealed interface LinkAccountsButtonState {
    data class LinkAccountsButtonStyle(
        val text: String,
        val textColor: PlusThemedColor<PlusColor>,
        val backgroundColor: PlusThemedColor<PlusColor>,
    ) : LinkAccountsButtonState
}

/** Styles the partner link [button]; a colour that is a gradient or missing leaves the button's own. */
internal class LinkAccountsButtonViewController(
    val button: Button,
    private val theme: StateFlow<PlusTheme>,
) {
    fun applyStyle(style: LinkAccountsButtonState.LinkAccountsButtonStyle) {
        button.text = style.text
        style.textColor.solid()?.let(button::setTextColor)
        style.backgroundColor.solid()?.let(button::setBackgroundColor)
    }

    private fun PlusThemedColor<PlusColor>.solid(): Int? {
        val dark = when (theme.value) {
            PlusTheme.DARK -> true
            PlusTheme.LIGHT -> false
            PlusTheme.AUTO -> button.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        }
        return ((if (dark) this.dark ?: light else light ?: this.dark) as? PlusColor.Color)?.color
    }
}
