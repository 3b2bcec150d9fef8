package savingsdomain

import com.yandex.bank.core.common.domain.entities.MoneyEntity
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.savings.internal.entities.SavingsDashboardPollStatus
import com.yandex.bank.feature.savings.internal.entities.SavingsDivkitItem
import images.ImageModel
import com.yandex.bank.feature.savings.internal.screens.dashboard.SavingsCell

/** The savings dashboard: total balance, the account cells and what to poll for. */
internal data class SavingsDashboardData(
    val icon: ImageModel,
    val title: Text,
    val balance: MoneyEntity,
    val supportUrl: String?,
    val interestHints: List<String>,
    val accountsCells: List<SavingsCell>,
    val pollStatus: SavingsDashboardPollStatus,
    val divkitItems: List<SavingsDivkitItem>,
)
