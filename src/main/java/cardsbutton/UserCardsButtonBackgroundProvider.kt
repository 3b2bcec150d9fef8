package cardsbutton

import background.BackgroundProvider
import com.yandex.bank.core.utils.ColorModel
import kotlinx.coroutines.flow.MutableStateFlow

/** The cards button's background colour, starting at [initial] and changed as the screen scrolls. */
class UserCardsButtonBackgroundProvider(initial: ColorModel) : BackgroundProvider {
    override val backgroundColor = MutableStateFlow(initial)

    fun update(color: ColorModel) {
        backgroundColor.value = color
    }
}
