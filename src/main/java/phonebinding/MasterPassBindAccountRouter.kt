package phonebinding

import android.content.Context
import android.content.Intent
import com.github.terrakok.cicerone.androidx.ActivityScreen
import ru.elranor.android.masterpass.MasterPassComponent
import ru.elranor.android.masterpass.screens.MasterPassActivity
import ru.elranor.android.masterpass.screens.MasterPassMode
import ru.elranor.navigation.Router

/** The router of the MasterPass phone input: back, and the MasterPass step for the phone's account. */
open class MasterPassBindAccountRouter : Router() {

    fun goBack() = exit()

    /** [phone] has no MasterPass account yet: binding a card to it opens one. */
    fun openNoAccount(phone: String) = navigateTo(MasterPassScreen(phone, MasterPassMode.CardBind))

    /** Links the account of the last used phone to this app. */
    fun openLinkAccount() = navigateTo(LinkAccountScreen())
}

/** The MasterPass flow of [phone] in [mode]. */
class MasterPassScreen(private val phone: String, private val mode: MasterPassMode) : ActivityScreen {
    override fun createIntent(context: Context): Intent = MasterPassActivity.createIntent(context, phone, mode)
}

/** The link flow of the last used phone's account. */
class LinkAccountScreen : ActivityScreen {
    override fun createIntent(context: Context): Intent = MasterPassActivity.createIntent(
        context,
        MasterPassComponent.get(context).storage.phoneNumbers.first(),
        MasterPassMode.LinkAccount
    )
}
