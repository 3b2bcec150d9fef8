package account

import com.yandex.plus.core.account.UserState
import kotlinx.coroutines.flow.StateFlow

/** The host's signed-in account, as the pay UI follows it. */
class AccountFlowHolder(val stateFlow: StateFlow<UserState>)
