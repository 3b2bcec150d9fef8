package com.yandex.bank.feature.transfer.version2.internal.screens.me2me.confirm

import androidx.lifecycle.viewModelScope
import com.github.terrakok.cicerone.Screen
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.feature.transfer.version2.internal.screens.me2me.confirm.data.Me2MeDebitRepository
import com.yandex.bank.feature.transfer.version2.internal.screens.me2me.confirm.domain.AgreementWithWidgetEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.me2me.confirm.domain.Me2MeDebitSuccessEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.me2me.result.Me2MeDebitResultScreenParams
import com.yandex.bank.core.mvp.StateMapper
import kotlinx.coroutines.launch
import logging.Logger
import navigation.Router
import resource.Resource
import resource.dataOrNull
import results.BanksResult

/**
 * The confirmation of a me2me debit: the pull that another bank of the user's asks for, loaded by its permission
 * request, with the account it goes to (the first the server offers). Confirming hands the debit to its result
 * screen, which sends it (past a second factor, if the server asks for one) and follows it to the end.
 */
internal class TransferMe2MeConfirmViewModel(
    private val screenParams: TransferMe2MeConfirmScreenParams,
    private val repository: Me2MeDebitRepository,
    val router: Router,
    private val resultScreen: (Me2MeDebitResultScreenParams) -> Screen,
) : BaseViewModel<Resource<TransferMe2MeConfirmViewModel.State>, Resource<TransferMe2MeConfirmViewModel.State>>(
    { Resource.Loading() },
    StateMapper { it }
) {

    /** The pull, and the account it goes to; none when the user has no account it may go to. */
    data class State(val info: Me2MeDebitSuccessEntity, val agreement: AgreementWithWidgetEntity?)

    fun interface Factory {
        fun create(screenParams: TransferMe2MeConfirmScreenParams): TransferMe2MeConfirmViewModel
    }

    init {
        load()
    }

    /** Loads the pull; a refusal of the server's fails with its reason. */
    fun load() {
        setState(Resource.Loading())
        viewModelScope.launch {
            repository.getMe2MeData(screenParams.permissionRequestId)
                .onSuccess { result ->
                    setState(
                        when (result) {
                            is BanksResult.Success -> Resource.Success(State(result.value, result.value.agreements.firstOrNull()), false)
                            is BanksResult.Failure -> Resource.Error(Exception(result.message))
                        }
                    )
                }
                .onFailure {
                    Logger.error("[me2me debit] can't load the debit", it)
                    setState(Resource.Error(it))
                }
        }
    }

    fun onConfirmClick() {
        val state = getState().dataOrNull ?: return
        val agreement = state.agreement ?: return
        router.replaceScreen(
            resultScreen(
                Me2MeDebitResultScreenParams(
                    permissionRequestId = screenParams.permissionRequestId,
                    agreementId = agreement.id,
                    resultLoaderPage = state.info.confirmResultPage,
                    undefinedResultPage = state.info.undefinedResultPage,
                    phoneNumber = state.info.debitInfo.receiver.phone
                )
            )
        )
    }
}
