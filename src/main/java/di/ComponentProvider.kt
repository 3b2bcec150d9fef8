package di

import com.yandex.bank.sdk.di.UpgradeComponent
import com.yandex.bank.sdk.di.UpgradeComponentFactory

/** Gives a screen the graph it is built from. */
internal fun interface ComponentProvider {
    fun screenComponent(): Any

    /** A new graph of the account upgrade, where the screen is one of its. */
    fun upgradeComponent(): UpgradeComponent = screenComponent() as UpgradeComponent

    /** Shares one upgrade graph among the upgrade's screens; their provider gives it. */
    fun upgradeComponentFactory(): UpgradeComponentFactory =
        throw UnsupportedOperationException("${javaClass.name} provides no account upgrade")
}
