package com.yandex.bank.feature.savings.internal.screens.create

import androidx.lifecycle.viewModelScope
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.navigation.ScreenParams
import com.yandex.bank.feature.savings.internal.entities.SavingsAccountCreationStatusEntity.Status
import com.yandex.bank.feature.savings.internal.interactors.SavingsAccountCreationInteractor
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize
import navigation.Router

@Parcelize
internal data class SavingsAccountCreateParams(val tariffId: String?) : ScreenParams

/** The opening while it runs, then how it ended: the server's title and text, and whether it succeeded. */
internal data class SavingsAccountCreateState(
    val inProgress: Boolean = true,
    val succeeded: Boolean = false,
    val title: String? = null,
    val text: String? = null
)

/**
 * Opens a savings account of the link's tariff as the screen opens: the opening is asked for, then its status read
 * until the server finishes it. The user leaves once it is open, or asks again after a failure (an opening that was made takes a new token).
 */
internal class SavingsAccountCreateViewModel(
    private val params: SavingsAccountCreateParams,
    private val interactor: SavingsAccountCreationInteractor,
    private val router: Router
) : BaseViewModel<SavingsAccountCreateState, SavingsAccountCreateState>({ SavingsAccountCreateState() }, { it }) {

    fun interface Factory {
        fun create(params: SavingsAccountCreateParams): SavingsAccountCreateViewModel
    }

    init {
        open()
    }

    /** After a success the user leaves; after a failure the opening is asked again. */
    fun onButtonClick() = if (state.succeeded) router.exit() else open()

    private fun open() {
        setState(SavingsAccountCreateState())
        viewModelScope.launch {
            val status = interactor.create(params.tariffId.orEmpty(), this@SavingsAccountCreateViewModel)
                .mapCatching { interactor.pollStatus(it.requestId).getOrThrow() }
            val entity = status.getOrNull()
            setState(SavingsAccountCreateState(false, entity?.status == Status.SUCCESS, entity?.statusTitle, entity?.statusText ?: status.exceptionOrNull()?.message))
        }
    }
}
