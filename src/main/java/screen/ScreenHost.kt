package screen

import com.yandex.bank.core.navigation.CardBackground

/** What holds a screen and lets it hide the toolbar and change the background behind it. */
interface ScreenHost {
    fun setToolbarVisible(visible: Boolean)
    fun setBackground(background: CardBackground)
}
