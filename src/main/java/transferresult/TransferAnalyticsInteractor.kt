package transferresult

import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.transfer.utils.domain.entities.TransferStatus
import com.yandex.bank.core.transfer.utils.domain.entities.TransferType
import com.yandex.bank.feature.transfer.version2.internal.entities.ResultStatus

/** The events of version 2's transfer result, through [reporter]. */
internal class TransferAnalyticsInteractor(val reporter: AppAnalyticsReporter) {
    fun toTransferStatus(status: ResultStatus): TransferStatus = TransferStatus.valueOf(status.name)
}

/** A transfer of [type] is sent, by [method], to [receivingBankId]'s bank. */
internal fun AppAnalyticsReporter.reportTransferInitiated(
    type: TransferType,
    method: AppAnalyticsReporter.TransferPaymentInitiatedChosenMethod,
    receivingBankId: String?,
) = eventReporter.reportEvent(
    "transfer.payment.initiated",
    listOfNotNull("type" to type.name, "chosen_method" to method.originalValue, receivingBankId?.let { "receiving_bank_id" to it }).toMap()
)
