package com.yandex.passport.internal.ui.challenge.delete

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.yandex.passport.api.PassportAccountType
import com.yandex.passport.internal.core.accounts.AccountsRepository
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.ui.challenge.ChallengeModel
import com.yandex.passport.internal.ui.challenge.delete.DeleteForeverViewModel.Effect
import com.yandex.passport.internal.ui.challenge.delete.DeleteForeverViewModel.Wish
import javax.inject.Provider
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

/**
 * Deleting the account [uid] for good: where the challenge is needed, the user confirms first; then the account's
 * delete page opens, signed in as the account (a sign-in that no longer works asks for a relogin), and once the page
 * has deleted it the account leaves the device.
 */
internal class DeleteForeverModel(
    private val uid: Uid,
    private val isChallengeNeeded: Boolean,
    private val viewModel: DeleteForeverViewModel,
    private val webCaseFactory: DeleteForeverWebCaseFactory,
    private val accounts: AccountsRepository,
) : ChallengeModel {

    /** What the screen shows, up to the result; the latest is kept for a screen that looks later. */
    val effects = MutableSharedFlow<Effect>(replay = 1)

    suspend fun start() = if (isChallengeNeeded) effects.emit(Effect.Idle) else delete()

    suspend fun delete() {
        val webCase = webCaseFactory.createDeleteWebCase(uid)
            ?: return effects.emit(Effect.Relogin(uid, accounts.find(uid)?.accountType == PassportAccountType.PHONISH))
        effects.emit(Effect.Web(webCase))
        if (webCase.resultFlow.filterNotNull().first()) {
            accounts.remove(uid)
            viewModel.wish(Wish.Finish)
        }
    }

    /** The account signed in again: its delete page may open now. */
    suspend fun relogin() = delete()
}

/** Builds the deletion of one account for its view model. */
internal class DeleteForeverComponent(val sessionProvider: Provider<DeleteForeverModel>) {

    class Builder(private val webCaseFactory: DeleteForeverWebCaseFactory, private val accounts: AccountsRepository) {
        private lateinit var uid: Uid
        private var isChallengeNeeded = true
        private lateinit var viewModel: DeleteForeverViewModel

        fun uid(uid: Uid) = apply { this.uid = uid }
        fun isChallengeNeeded(needed: Boolean) = apply { isChallengeNeeded = needed }
        fun viewModel(viewModel: DeleteForeverViewModel) = apply { this.viewModel = viewModel }

        fun build(): DeleteForeverComponent {
            val model = DeleteForeverModel(uid, isChallengeNeeded, viewModel, webCaseFactory, accounts)
            return DeleteForeverComponent { model }
        }
    }
}

class DeleteForeverActivityModule(val activity: AppCompatActivity, val arguments: Bundle)
