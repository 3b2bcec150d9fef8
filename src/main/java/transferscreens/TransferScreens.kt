package transferscreens

import com.github.terrakok.cicerone.Screen
import com.yandex.bank.feature.transfer.api.TransferArguments
import com.yandex.bank.feature.transfer.api.TransferBankScreenArguments
import com.yandex.bank.feature.transfer.api.TransferResultScreenParams

/** The screens of a transfer by phone, as its navigation opens them. */
interface TransferScreens {
    /** All the banks, to choose the receiver's from. */
    fun bankSelectionScreen(arguments: TransferBankScreenArguments): Screen

    /** The amount step, once the receiver's bank is chosen. */
    fun amountScreen(): Screen?

    /** The transfer's result: it is sent and followed there. */
    fun createResultScreen(params: TransferResultScreenParams): Screen?

    /** The screen a transfer entered at [entryPoint] goes back to when it is left; null: the first. */
    fun exitScreen(entryPoint: TransferArguments): Screen?
}
