package com.yandex.passport.internal.di.component

import android.content.Context
import com.yandex.passport.internal.account.LoginController
import com.yandex.passport.internal.core.accounts.AccountsRepository
import com.yandex.passport.internal.core.accounts.AccountsRetriever
import com.yandex.passport.internal.flags.Features
import com.yandex.passport.internal.flags.FlagRepository
import com.yandex.passport.internal.network.client.ClientChooser
import com.yandex.passport.internal.properties.PassportProperties
import com.yandex.passport.internal.ui.challenge.ChallengeComponent
import com.yandex.passport.internal.ui.challenge.changecurrent.SetCurrentAccountActivityModule
import com.yandex.passport.internal.ui.challenge.logout.LogoutModule

/** What the SDK's screens and calls share in this process; made once by [PassportInitialization]. */
class PassportProcessGlobalComponent(val applicationContext: Context, val properties: PassportProperties) {

    val accountsRepository = AccountsRepository(applicationContext)
    val clientChooser = ClientChooser(applicationContext)
    val loginController = LoginController(properties, clientChooser, accountsRepository)
    internal val accountsRetriever = AccountsRetriever(accountsRepository)
    val flagRepository = FlagRepository()
    val features = Features(flagRepository)

    fun createLogoutActivityComponent(module: LogoutModule) = ChallengeComponent(this, module.arguments)

    fun createSetCurrentAccountActivityComponent(module: SetCurrentAccountActivityModule) = ChallengeComponent(this, module.arguments)
}
