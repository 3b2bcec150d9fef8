/*
 * Holds the progress state that each kind of savings account change reports, each with its status
 * and, where there is one, its error. SnackbarController tells the user how a change went.
 */
package savingsactions

import com.yandex.bank.core.common.domain.entities.MoneyEntity
import com.yandex.bank.feature.savings.api.SavingsActionStatus
import java.time.LocalDate

/**
 * Unlike the other states, the error here defaults to null, so a close state can be built from its
 * status alone.
 */
internal data class CloseState(val status: SavingsActionStatus, val error: Throwable? = null)

internal data class NameState(val name: String?, val status: SavingsActionStatus, val error: Throwable?)

internal data class LockState(val locked: Boolean, val status: SavingsActionStatus, val error: Throwable?)

internal data class GoalState(val date: LocalDate?, val amount: MoneyEntity?, val status: SavingsActionStatus, val error: Throwable?)

internal data class ThemeState(val theme: String, val status: SavingsActionStatus, val error: Throwable?)

/** Tells the user how an account change went. */
internal fun interface SnackbarController {
    fun show(title: String, subtitle: String)
}
