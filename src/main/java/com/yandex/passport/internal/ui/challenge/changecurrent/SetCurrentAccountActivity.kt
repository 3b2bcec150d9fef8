/*
 * Runs the set-current-account challenge for the uid read from the launch bundle, with the actual
 * work done by SetCurrentAccountViewModel.challenge. startChallenge turns that boolean into the
 * uid on success or null on failure. The result code, boolean result and result bundle are then
 * all derived from that single nullable uid.
 */
package com.yandex.passport.internal.ui.challenge.changecurrent

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.ViewModelLazy
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.ui.challenge.ChallengeActivity
import com.yandex.passport.internal.ui.challenge.ChallengeComponent

internal class SetCurrentAccountActivity : ChallengeActivity<Uid?, SetCurrentAccountViewModel, Uid?>() {

    /**
     * ViewModelLazy creates the view model on first access of viewModel and keeps it in this
     * activity's ViewModelStore, so it survives configuration changes.
     */
    private val viewModelDelegate = ViewModelLazy(
        SetCurrentAccountViewModel::class,
        { viewModelStore },
        { defaultViewModelProviderFactory }
    )

    override fun parseUid(bundle: Bundle): Uid? = Uid.fromBundle(bundle)

    override fun getUidFromBundle(bundle: Bundle): Uid? = Uid.fromBundle(bundle)

    override fun createComponent(
        component: PassportProcessGlobalComponent,
        bundle: Bundle
    ): ChallengeComponent {
        return component.createSetCurrentAccountActivityComponent(
            SetCurrentAccountActivityModule(this, bundle)
        )
    }

    /**
     * A failed challenge yields null even when a uid is known, so toResultCode reports 6 instead
     * of RESULT_OK.
     */
    override suspend fun startChallenge(uid: Uid?) = transformResult(viewModel.challenge(uid), uid)

    private fun transformResult(resultIsOk: Boolean, uid: Uid?): Uid? {
        if (!resultIsOk) return null
        return uid
    }

    override val viewModel: SetCurrentAccountViewModel get() = viewModelDelegate.value

    /**
     * True exactly when startChallenge produced a uid; the uid argument itself is not consulted.
     */
    override suspend fun toBooleanResult(result: Uid?, uid: Uid) = result != null

    override fun toResultCode(uid: Uid?): Int {
        // 6 is returned when no account was set
        return if (uid != null) Activity.RESULT_OK else 6
    }

    /**
     * A null result gives no bundle, otherwise the uid is written with toBundle.
     */
    override fun toResultBundle(result: Uid?): Bundle? {
        return result?.toBundle()
    }
}
