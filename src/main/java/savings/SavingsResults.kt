package savings

import com.yandex.bank.core.common.domain.entities.MoneyEntity

internal typealias AccountInfo = SavingsAccountInfoEntity

internal typealias DashboardData = savingsdomain.SavingsDashboardData

/** A close the server took on. */
internal data class CloseResult(val requestId: String)

/** An opening the server took on; its status is asked by [requestId]. */
internal data class OpenSavingsAccountResult(val requestId: String)

/** The account's goal: a sum to save. */
internal data class GoalRequest(val target: MoneyEntity?, val title: String?)
