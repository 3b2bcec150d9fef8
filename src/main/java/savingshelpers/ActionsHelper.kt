/*
 * Declares the changes a savings account can take: theme, lock, name, goal and closing. Each
 * change is keyed by agreementId and takes an optional idempotency token. Each kind of change has
 * a flow of its own matching state from savingsactions.
 */
package savingshelpers

import com.yandex.bank.core.common.domain.entities.MoneyEntity
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow
import savingsactions.CloseState
import savingsactions.GoalState
import savingsactions.LockState
import savingsactions.NameState
import savingsactions.ThemeState

/** Changes a savings account and tells each change's progress on the account's flow of its kind. */
internal interface ActionsHelper {
    /**
     * Each call only starts a change. Its outcome comes on the flow of the same kind for the same
     * agreementId.
     */
    fun changeTheme(agreementId: String, idempotencyToken: String?, newThemeId: String)
    fun changeLock(agreementId: String, idempotencyToken: String?, locked: Boolean)
    fun changeName(agreementId: String, idempotencyToken: String?, newName: String?)
    fun changeGoal(agreementId: String, idempotencyToken: String?, amount: MoneyEntity?, date: LocalDate?)
    fun close(agreementId: String, idempotencyToken: String?)
    fun getThemeFlow(agreementId: String): Flow<ThemeState>
    fun getCloseFlow(agreementId: String): Flow<CloseState>
    fun getNameFlow(agreementId: String): Flow<NameState>
    fun getLockFlow(agreementId: String): Flow<LockState>
    fun getGoalFlow(agreementId: String): Flow<GoalState>
}
