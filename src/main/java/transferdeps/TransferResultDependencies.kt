package transferdeps

import com.github.terrakok.cicerone.Screen
import com.yandex.bank.core.utils.text.Text

/** The check of the user's second factor that the server asks for before a transfer goes: its [token]. */
internal interface SecondFactorScreenProvider {
    fun createScreen(title: Text, headerImageUrl: String?, headerTitle: Text?, token: String): Screen

    /** The fragment result key the check answers under. */
    fun requestKey(): String
}

/** Refreshes the balance after a transfer changed it. */
internal fun interface TransfersBalanceUpdater {
    fun update()
}
