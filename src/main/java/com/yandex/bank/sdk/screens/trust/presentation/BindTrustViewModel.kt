/*
 * Holds the screen state, which starts as Idle. Action-button clicks from the fragment arrive at
 * onActionClicked, which calls the interactor and moves the state through Loading to Success or
 * Error. The fragment renders each of these states.
 */
package com.yandex.bank.sdk.screens.trust.presentation

import androidx.lifecycle.viewModelScope
import bindstate.DefaultUiCameraModeViewImpl
import bindstate.EventLogger
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.sdk.screens.trust.domain.interactors.BindTrustInteractor
import kotlinx.coroutines.launch
import logging.Logger
import navigation.Router

internal class BindTrustViewModel(
    val cardIdArg: String,
    private val bindTrustInteractor: BindTrustInteractor,
    val router: Router,
) : BaseViewModel<DefaultUiCameraModeViewImpl, DefaultUiCameraModeViewImpl>(
    { DefaultUiCameraModeViewImpl.Idle },
    EventLogger
) {

    fun onActionClicked() {
        // Idle and Error start a bind in viewModelScope. Once the state is Loading, a click falls
        // to else and is only logged. Success closes the screen through the router.
        when (getState()) {
            DefaultUiCameraModeViewImpl.Idle,
            DefaultUiCameraModeViewImpl.Error -> viewModelScope.launch {
                setState(DefaultUiCameraModeViewImpl.Loading)
                val result = bindTrustInteractor.bindTrust(cardIdArg, this@BindTrustViewModel)
                setState(
                    if (result.isSuccess) {
                        DefaultUiCameraModeViewImpl.Success
                    } else {
                        DefaultUiCameraModeViewImpl.Error
                    }
                )
            }
            DefaultUiCameraModeViewImpl.Success -> router.exit()
            else -> Logger.log(
                message = "BindTrustPresenter - action button can't be clicked in state",
                details = getState().toString(),
            )
        }
    }

    interface Factory {
        fun create(cardId: String): BindTrustViewModel
    }
}
