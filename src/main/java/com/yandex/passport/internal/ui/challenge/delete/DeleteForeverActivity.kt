package com.yandex.passport.internal.ui.challenge.delete

import android.content.DialogInterface
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.ViewModelLazy
import com.yandex.passport.R
import com.yandex.passport.api.KPassportEnvironment
import com.yandex.passport.api.PassportAccountType
import com.yandex.passport.api.PassportActionResult
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.entities.Filter
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.ui.Router
import com.yandex.passport.internal.ui.bouncer.BouncerActivity
import com.yandex.passport.internal.ui.challenge.ChallengeActivity
import com.yandex.passport.internal.ui.challenge.ChallengeComponent
import com.yandex.passport.internal.ui.challenge.delete.DeleteForeverViewModel.State
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import loginproperties.toLoginProperties
import resultcodes.toActivityResult
import slabviews.createSlotContent

class DeleteForeverActivity : ChallengeActivity() {

    private val viewModelDelegate = ViewModelLazy(
        DeleteForeverViewModel::class,
        { viewModelStore },
        { defaultViewModelProviderFactory }
    )

    private val loginLauncher: ActivityResultLauncher<LoginProperties> =
        registerForActivityResult(BouncerActivity.Contract()) {
            processCallback(it)
        }

    override fun readUid(bundle: Bundle): Uid? = Uid.fromBundle(bundle)

    override fun extractUid(bundle: Bundle): Uid? = Uid.fromBundle(bundle)

    override fun createComponent(component: PassportProcessGlobalComponent, bundle: Bundle): ChallengeComponent {
        return component.createDeleteForeverActivityComponent(
            DeleteForeverActivityModule(this, bundle)
        )
    }

    override fun getViewModel(): DeleteForeverViewModel = viewModelDelegate.value

    override fun getResultCode(result: PassportActionResult): Int {
        return toActivityResult(result).code
    }

    /**
     * No extras are returned; the caller learns the outcome from the result code alone.
     */
    override fun PassportActionResult.toBundle(): Bundle? = null

    override suspend fun processUid(uid: Uid) = super.processUid(uid)

    /**
     * resultIsOk and uid are ignored; the result comes only from the view model's effects. Each
     * state is rendered as it arrives, and first() suspends until a ResultEffect, then stops
     * collecting. If the flow ends without one, first() throws NoSuchElementException.
     */
    override suspend fun transformResult(resultIsOk: Boolean, uid: Uid?): PassportActionResult? {
        // States are consumed until the model emits a result
        return getViewModel().model.effects
            .onEach { consumeViewState(it) }
            .filterIsInstance<State.ResultEffect>()
            .first().result
    }

    private fun consumeViewState(state: State) {
        when (state) {
            is State.Idle -> {
                val slot = getUi().slot
                slot.b(createSlotContent(slot.currentView.context))

                Router(this).apply {
                    setMessage(R.string.passport_phonish_permanent_deletion_alert_text)
                    setPositiveButton(R.string.passport_native_to_browser_prompt_confirmation_title) { _, _ ->
                        getViewModel().onDeleteConfirmed()
                    }
                    setNegativeButton(R.string.passport_native_to_browser_prompt_refusal_title) { _, _ ->
                        getViewModel().onDeleteCancelled()
                    }
                    // Dismissing the dialog without a button also reports cancellation, so the
                    // view model hears back on every way out of the dialog.
                    cancelListener = DialogInterface.OnCancelListener { getViewModel().onDeleteCancelled() }
                }.show()
            }
            is State.WebEffect -> {
                val slab = getComponent().webSlab
                slab.j(state.url)
                showSlab(slab)
            }
            is State.ReloginEffect -> {
                val uid = state.uid
                val needRedirectToPartner = state.needRedirectToPartner
                // Relogin is limited to the uid's own environment, and the primary account type is
                // PHONISH only when a partner redirect is required.
                val loginProperties = LoginProperties.Builder().apply {
                    isRelogin(null)
                    filter = Filter.Builder().apply {
                        environment = KPassportEnvironment.from(uid.environment)
                        if (needRedirectToPartner) {
                            setPrimaryType(PassportAccountType.PHONISH)
                        }
                    }.build()
                    this.uid = uid
                }.let { LoginProperties.from(it) }

                loginLauncher.launch(toLoginProperties(loginProperties))
            }
            is State.ResultEffect -> { /*empty*/
            }
        }
    }

    companion object
}
