/*
 * Drives the account-deletion challenge. challenge builds a per-account model and starts it. The
 * view then reports the user's choices as wishes, and each wish becomes a model action or a result
 * effect. The model sits in a lateinit field, so createModel, reached through challenge, must run
 * before any wish; a wish launched earlier fails when its coroutine reads the field. Every wish
 * and the model start run in viewModelScope, so they stop with the view model.
 */
package com.yandex.passport.internal.ui.challenge.delete

import androidx.lifecycle.viewModelScope
import com.yandex.passport.api.DeleteForeverResult
import com.yandex.passport.internal.di.ComponentProvider
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.ui.challenge.ChallengeModel
import com.yandex.passport.internal.ui.challenge.ChallengeViewModel
import com.yandex.passport.internal.ui.common.web.WebCaseNext
import kotlinx.coroutines.launch

internal class DeleteForeverViewModel : ChallengeViewModel<Uid?, Boolean>() {

    lateinit var model: DeleteForeverModel
    private val globalComponent: PassportProcessGlobalComponent = ComponentProvider.getPassportProcessGlobalComponent()

    /** The deletion of [input] starts; without an account there is none to delete. */
    override suspend fun challenge(input: Uid?): Boolean {
        createModel(input ?: return false)
        // start runs in its own coroutine, so challenge returns true at once instead of waiting
        // for the deletion flow to end.
        viewModelScope.launch { model.start() }
        return true
    }

    fun onDeleteConfirmed() = wish(Wish.Delete)

    fun onDeleteCancelled() = wish(Wish.Close)

    fun createModel(uid: Uid): ChallengeModel {
        // An account that cannot be found always requires the challenge
        val isChallengeNeeded = globalComponent.accountsRetriever.retrieve().findAccount(uid)?.isMailish ?: true
        // The builder gets the uid, the challenge flag and this view model, and the session it
        // provides becomes the field that every later wish reads.
        model = ComponentProvider.getPassportProcessGlobalComponent().createDeleteForever()
            .uid(uid)
            .isChallengeNeeded(isChallengeNeeded)
            .viewModel(this)
            .build()
            .sessionProvider
            .get()
        return model
    }

    sealed interface Wish {
        data class ReloginFailed(val th: Throwable) : Wish
        object Relogin : Wish
        object Delete : Wish
        object Finish : Wish
        object Close : Wish
    }

    sealed interface Effect {
        object Idle : Effect
        data class Web(val data: WebCaseNext<Boolean>) : Effect
        data class Result(val result: DeleteForeverResult) : Effect
        data class Relogin(val uid: Uid, val isPhonish: Boolean) : Effect
    }

    fun wish(wish: Wish) {
        viewModelScope.launch {
            // Copying the field into a local keeps one model for the whole of this wish, even if
            // createModel replaces the field while the coroutine runs.
            val model = model
            when (wish) {
                // Close and Finish end the flow directly as Result effects, while Relogin and
                // Delete hand the work to the model.
                Wish.Close -> model.effects.emit(Effect.Result(DeleteForeverResult.Closed))
                Wish.Finish -> model.effects.emit(Effect.Result(DeleteForeverResult.Finished))
                Wish.Relogin -> model.relogin()
                Wish.Delete -> model.delete()
                is Wish.ReloginFailed -> model.effects.emit(Effect.Result(DeleteForeverResult.Failed(wish.th)))
            }
        }
    }

}
