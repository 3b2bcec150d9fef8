package domain

import com.yandex.bank.sdk.screens.registration.codeconfirmation.presentation.CodeConfirmationParams
import interactor.CodeConfirmationInteractor

/** The interactor of what a code-confirmation screen confirms. */
internal fun interface CodeConfirmationInteractorFactory {
    fun create(params: CodeConfirmationParams): CodeConfirmationInteractor
}
