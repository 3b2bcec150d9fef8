package accountflow

import phonebinding.MasterPassBindAccountRouter
import ru.elranor.android.sdk.navigator.view.navigation.BindAccountScreen
import ru.elranor.android.sdk.navigator.view.navigation.CheckPhoneScreen

/** The MasterPass account screen's router: after the account check, the phone input or the wallet takes its place. */
open class CheckAccountRouter : MasterPassBindAccountRouter() {

    fun openAddPhone() = replaceScreen(BindAccountScreen())

    /** The wallet of [phone]'s linked account. */
    fun openAccount(phone: String) = replaceScreen(CheckPhoneScreen(phone))

    /** Closes every step, and with them the screen. */
    fun finish() = finishChain()
}
