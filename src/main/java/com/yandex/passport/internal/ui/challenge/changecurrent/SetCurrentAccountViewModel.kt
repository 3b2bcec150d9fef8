package com.yandex.passport.internal.ui.challenge.changecurrent

import androidx.appcompat.app.AppCompatActivity
import android.os.Bundle
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.ui.challenge.ChallengeViewModel

class SetCurrentAccountActivityModule(val activity: AppCompatActivity, val arguments: Bundle)

/** Makes the account the device's current one; false when no uid is given or the account is not on the device. */
internal class SetCurrentAccountViewModel : ChallengeViewModel<Uid?, Boolean>() {
    override suspend fun challenge(input: Uid?): Boolean {
        val accounts = component.global.accountsRepository
        if (input == null || accounts.find(input) == null) return false
        accounts.setCurrent(input)
        return true
    }
}
