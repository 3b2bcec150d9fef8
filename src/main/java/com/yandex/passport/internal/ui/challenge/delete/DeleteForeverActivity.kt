/*
 * Runs the delete-forever challenge for the uid from the launch bundle. startChallenge first asks
 * DeleteForeverViewModel to begin and then collects the model's effects: Idle shows a confirmation
 * dialog, Web loads content into the web slab, and Relogin launches BouncerActivity to sign in.
 * The sign-in outcome comes back through loginLauncher and is passed to the view model as a wish,
 * so effects keep flowing until the first Result ends collection. That result supplies the
 * activity result code, and no bundle is returned.
 */
package com.yandex.passport.internal.ui.challenge.delete

import android.content.DialogInterface
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.ViewModelLazy
import com.yandex.passport.R
import com.yandex.passport.api.KPassportEnvironment
import com.yandex.passport.api.PassportAccountType
import com.yandex.passport.api.PassportActionResult
import com.yandex.passport.api.DeleteForeverResult
import com.yandex.passport.api.LoginOutcome
import com.yandex.passport.api.exception.PassportAccountNotFoundException
import com.yandex.passport.api.exception.PassportLoginException
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.entities.Filter
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.ui.Router
import com.yandex.passport.internal.ui.bouncer.BouncerActivity
import com.yandex.passport.internal.ui.challenge.ChallengeActivity
import com.yandex.passport.internal.ui.challenge.ChallengeComponent
import com.yandex.passport.internal.ui.challenge.delete.DeleteForeverViewModel.Effect
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import loginproperties.toLoginProperties
import resultcodes.toActivityResult
import slabviews.createSlotContent

internal class DeleteForeverActivity : ChallengeActivity<Uid?, DeleteForeverViewModel, PassportActionResult>() {

    private val viewModelDelegate = ViewModelLazy(
        DeleteForeverViewModel::class,
        { viewModelStore },
        { defaultViewModelProviderFactory }
    )

    /**
     * registerForActivityResult has to run before the activity is started, so the launcher is made
     * as a property initializer; each sign-in outcome is routed to processCallback.
     */
    private val loginLauncher: ActivityResultLauncher<LoginProperties> =
        registerForActivityResult(BouncerActivity.Contract()) {
            processCallback(it)
        }

    override fun parseUid(bundle: Bundle): Uid? = Uid.fromBundle(bundle)

    override fun getUidFromBundle(bundle: Bundle): Uid? = Uid.fromBundle(bundle)

    override fun createComponent(component: PassportProcessGlobalComponent, bundle: Bundle): ChallengeComponent {
        return component.createDeleteForeverActivityComponent(
            DeleteForeverActivityModule(this, bundle)
        )
    }

    override val viewModel: DeleteForeverViewModel get() = viewModelDelegate.value

    override fun toResultCode(result: PassportActionResult): Int {
        return toActivityResult(result).code
    }

    /**
     * Deletion reports only through the result code, with no extra data.
     */
    override fun toResultBundle(result: PassportActionResult): Bundle? = null

    /**
     * Only DeleteForeverResult.Finished counts as success; Failed or any other result gives false.
     */
    override suspend fun toBooleanResult(result: PassportActionResult, uid: Uid) = result == DeleteForeverResult.Finished

    /**
     * When the model does not start, transformResult returns null, so the caller gets Failed
     * wrapping PassportAccountNotFoundException instead of waiting on effects.
     */
    override suspend fun startChallenge(uid: Uid?) =
        transformResult(viewModel.challenge(uid), uid) ?: DeleteForeverResult.Failed(PassportAccountNotFoundException())

    /**
     * uid is ignored, and a deletion that did not start (resultIsOk false) has no result; otherwise the
     * result comes only from the view model's effects. Each state is rendered as it arrives, and first()
     * suspends until a Result effect, then stops collecting.
     */
    private suspend fun transformResult(resultIsOk: Boolean, uid: Uid?): PassportActionResult? {
        if (!resultIsOk) return null
        // States are consumed until the model emits a result
        return viewModel.model.effects
            .onEach { consumeViewState(it) }
            .filterIsInstance<Effect.Result>()
            .first().result
    }

    /**
     * Every effect reaches this method before filtering, so Result passes through here too and
     * does nothing, since transformResult reads it.
     */
    private fun consumeViewState(state: Effect) {
        when (state) {
            is Effect.Idle -> {
                val slot = getUi().slot
                // The UI slot gets new content built from the slot view's context before the
                // dialog is shown.
                slot.insert(createSlotContent(slot.view.context))

                // Confirming and refusing both report to the view model, and cancelling the dialog
                // (for example with back) counts as a refusal too, so the flow is not left waiting
                // without a wish.
                Router(this).apply {
                    setMessage(R.string.passport_phonish_permanent_deletion_alert_text)
                    setPositiveButton(R.string.passport_native_to_browser_prompt_confirmation_title) { _, _ ->
                        viewModel.onDeleteConfirmed()
                    }
                    setNegativeButton(R.string.passport_native_to_browser_prompt_refusal_title) { _, _ ->
                        viewModel.onDeleteCancelled()
                    }
                    cancelListener = DialogInterface.OnCancelListener { viewModel.onDeleteCancelled() }
                }.show()
            }
            is Effect.Web -> {
                // The web slab comes from the activity component and is shown only after
                // state.data has been loaded into it.
                val slab = getComponent().webSlab
                slab.load(state.data)
                showSlab(slab)
            }
            is Effect.Relogin -> {
                val uid = state.uid
                val needRedirectToPartner = state.isPhonish
                // Relogin properties pin the uid so sign-in targets this account, take the
                // environment from the uid, and restrict phonish accounts to the PHONISH primary
                // type.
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

                // toLoginProperties converts the properties into the form the Bouncer contract
                // takes; the outcome returns through processCallback.
                loginLauncher.launch(toLoginProperties(loginProperties))
            }
            is Effect.Result -> { /*empty*/
            }
        }
    }

    /** A relogin of the account goes on with its deletion; a sign-in that ends otherwise fails it. */
    private fun processCallback(outcome: LoginOutcome) = viewModel.wish(
        if (outcome is LoginOutcome.Success) DeleteForeverViewModel.Wish.Relogin
        else DeleteForeverViewModel.Wish.ReloginFailed((outcome as? LoginOutcome.Error)?.exception ?: PassportLoginException())
    )

    companion object
}
