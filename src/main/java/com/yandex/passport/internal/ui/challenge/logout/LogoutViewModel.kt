package com.yandex.passport.internal.ui.challenge.logout

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.ui.challenge.ChallengeViewModel

/** What logging out does: the application loses its tokens, or the account leaves the device. */
enum class LogoutBehaviour { DROP_CLIENT_TOKEN, DROP_X_TOKEN }

class LogoutModule(val activity: AppCompatActivity, val arguments: Bundle)

internal class LogoutViewModel : ChallengeViewModel<Uid, Boolean>() {

    var logoutBehaviour = LogoutBehaviour.DROP_CLIENT_TOKEN

    /** False when the account is not on the device. */
    override suspend fun challenge(input: Uid): Boolean {
        val accounts = component.global.accountsRepository
        val account = accounts.find(input) ?: return false
        when (logoutBehaviour) {
            LogoutBehaviour.DROP_CLIENT_TOKEN -> {
                accounts.save(account.copy(clientTokens = emptyMap()))
                accounts.clearCurrent(input)
            }
            LogoutBehaviour.DROP_X_TOKEN -> accounts.remove(input)
        }
        return true
    }
}
