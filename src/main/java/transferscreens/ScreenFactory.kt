package transferscreens

import com.github.terrakok.cicerone.Screen
import com.yandex.bank.feature.transfer.version2.internal.screens.banks.presentation.TransferBanksFragment

/** Opens version 2's list of all banks for a receiver's phone. */
internal fun interface ScreenFactory {
    fun createScreen(arguments: TransferBanksFragment.Arguments): Screen
}
