package ru.elranor.android.sdk.navigator.view.navigation

import android.content.Context
import android.view.View
import ru.elranor.android.sdk.navigator.view.views.masterpass.bindaccount.MasterPassBindAccountView
import ru.elranor.android.sdk.navigator.view.views.masterpass.wallet.MasterPassWalletView
import screens.ViewScreen

/** The MasterPass wallet of [phone]'s linked account, with its back button and edit menu. */
class CheckPhoneScreen(private val phone: String) : ViewScreen {
    override fun createView(context: Context): View =
        MasterPassWalletView.create(context, phone, menuEnabled = true, backClickEnabled = true)
}

/** The phone input of the MasterPass account. */
class BindAccountScreen : ViewScreen {
    override fun createView(context: Context): View = MasterPassBindAccountView(context)
}
