/*
 * Saves one production account with value 7, then runs the account contract's screen three times
 * through the local `run` helper. The three runs use the stored uid, an unknown uid 8, and a bare
 * action intent with no uid. Each run resolves the intent, builds the resolved activity, idles the
 * main looper and parses the result with the same contract. The stored account must become current
 * on the first run and remain current after the two failing runs.
 */
package com.yandex.passport.internal.ui.challenge.changecurrent

import android.content.Intent
import android.os.Looper
import com.yandex.passport.api.KPassportEnvironment
import com.yandex.passport.api.LoginOutcome
import com.yandex.passport.api.PassportUid
import com.yandex.passport.internal.PassportInitialization
import com.yandex.passport.internal.account.PassportAccountImpl
import com.yandex.passport.internal.entities.toUid
import com.yandex.passport.internal.impl.IntentFactory
import com.yandex.passport.internal.impl.PassportUiContracts
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The UI API's account contract. The app opens no such screen: the test opens it by its contract, under the app's own start. */
@RunWith(RobolectricTestRunner::class)
class SetCurrentAccountTest {

    @Test
    fun theAccountContractMakesAStoredAccountCurrentAndRefusesAnUnknownOrMissingOne() {
        val context = RuntimeEnvironment.getApplication()
        val accounts = PassportInitialization.getComponent().accountsRepository
        val uid = PassportUid.Factory.from(KPassportEnvironment.PRODUCTION, 7).toUid()
        accounts.save(PassportAccountImpl(uid, "x-token", "driver", "Driver", null, null, null, null, null, 1, false, false))
        val contract = PassportUiContracts(IntentFactory(context)).accountContract()

        // With a null target there is no contract intent, so `run` falls back to a bare action
        // intent with no extras.
        fun run(target: PassportUid?): LoginOutcome {
            val intent = target?.let { contract.createIntent(context, it) }
                ?: Intent("com.yandex.passport.action.ACCOUNT").setPackage(context.packageName)
            // Building the class that the manifest resolves to checks that the intent reaches a
            // real screen; `!!` fails the test if nothing resolves.
            val activity = Class.forName(context.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
            val screen = Robolectric.buildActivity(activity as Class<SetCurrentAccountActivity>, intent).setup().get()
            // Idling lets the screen finish its work and set its result before it is parsed.
            shadowOf(Looper.getMainLooper()).idle()
            return contract.parseResult(shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        }

        assertEquals(uid, (run(uid) as LoginOutcome.Success).uid)
        assertEquals(uid, accounts.currentUid())
        val unknown = PassportUid.Factory.from(KPassportEnvironment.PRODUCTION, 8)
        // Only the outcome's class is compared, not what the error holds.
        assertEquals(LoginOutcome.Error::class, run(unknown)::class)
        // without a uid the screen still answers: no account was set
        assertEquals(LoginOutcome.Error::class, run(null)::class)
        // Neither failing run changed the current account set by the first run.
        assertEquals(uid, accounts.currentUid())
    }
}
