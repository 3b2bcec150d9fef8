package sdk

import com.yandex.plus.core.account.UserState
import kotlinx.coroutines.flow.StateFlow

/** What the SDK's analytics read from the host: the signed-in account. */
interface AnalyticsDependencies {
    val stateFlow: StateFlow<UserState>
}
