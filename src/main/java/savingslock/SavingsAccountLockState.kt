/*
 * Maps the lock screen's state to its view state. A title or subtitle given as a string becomes
 * constant text, and the lock's progress flag passes through unchanged.
 */
package savingslock

import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.mvp.StateMapper
import ru.yandex.mobile.gasstations.R

internal data class SavingsAccountLockState(val title: String?, val subtitle: String?, val isLockInProgress: Boolean = false)

internal data class SavingsAccountLockViewState(val title: Text, val subtitle: Text, val isLockInProgress: Boolean)

/** The link's texts, or the screen's own where it gave none. */
internal class SavingsAccountLockViewStateMapper : StateMapper<SavingsAccountLockState, SavingsAccountLockViewState> {
    /**
     * A null title or subtitle falls back to the screen's own lock texts. An empty string is not
     * null, so it is kept as given.
     */
    override fun mapToViewState(state: SavingsAccountLockState) = SavingsAccountLockViewState(
        title = state.title?.let { Text.constant(it) } ?: Text.Resource(R.string.bank_sdk_savings_lock_title),
        subtitle = state.subtitle?.let { Text.constant(it) } ?: Text.Resource(R.string.bank_sdk_savings_lock_subtitle),
        isLockInProgress = state.isLockInProgress,
    )
}
