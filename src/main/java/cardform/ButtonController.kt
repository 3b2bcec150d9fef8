/*
 * A card form sets its button's title and enabled state through setButton, and what a press runs
 * through setOnClick.
 */
package cardform

import com.yandex.payment.sdk.datasource.bind.interfaces.CardButtonTitle

/** The action button under a card form. */
interface ButtonController {

    sealed class Button(val title: CardButtonTitle) {
        class Enabled(title: CardButtonTitle) : Button(title)
        class Disabled(title: CardButtonTitle) : Button(title)
    }

    fun setButton(button: Button)

    fun setOnClick(action: () -> Unit)
}
