package divkit

import android.content.Context
import com.yandex.div.core.DivConfiguration

/**
 * Builds the div configuration of the SDK's div views; [configure] sets the view's own parts.
 */
object BankDivConfigurationFactory {
    fun create(context: Context, configure: DivConfiguration.Builder.() -> DivConfiguration.Builder): DivConfiguration =
        DivConfiguration.Builder().configure().build()
}

/**
 * What a div view's theme is: the variables its divs read.
 */
sealed class BankDivTheme(val variableName: String, val value: String) {

    sealed class Colors(val key: String) : BankDivTheme(COLORS_VARIABLE, key) {
        object Light : Colors("light")
        object Dark : Colors("dark")
    }

    sealed class Text(value: String) : BankDivTheme(TEXT_VARIABLE, value) {
        object Default : Text("default")
    }

    private companion object {
        const val COLORS_VARIABLE = "bank_theme"
        const val TEXT_VARIABLE = "bank_text_style"
    }
}
