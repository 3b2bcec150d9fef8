package result

import com.yandex.bank.feature.autotopup.api.domain.AutoTopupWidgetEntity
import com.yandex.bank.feature.transfer.version2.internal.entities.ResultStatus
import com.yandex.bank.feature.transfer.version2.internal.entities.TransferResultPageEntity

/** A transfer's result: where it stands, its page, and the auto top-up offer shown under it. */
data class ResultEntity(val status: ResultStatus, val resultPageData: TransferResultPageEntity, val autotopupWidget: AutoTopupWidgetEntity?)
