package mapping

import com.yandex.bank.feature.qr.payments.internal.network.dto.confirm.QrPaymentResultDto
import com.yandex.bank.feature.qr.payments.internal.screens.result.data.entities.QrPaymentsResultEntity
import com.yandex.bank.feature.qr.payments.internal.screens.result.data.entities.ResultStatus

/** The server's payment answer as the result screen's entity; a status the app does not know is an error. */
internal class PaymentsResultMapper {
    fun toPaymentsResultStatus(dto: QrPaymentResultDto) = QrPaymentsResultEntity(
        status = ResultStatus.values().firstOrNull { it.name == dto.status } ?: ResultStatus.ERROR,
        paymentId = dto.paymentId,
        title = dto.title,
        subtitle = dto.description,
        checkId = dto.checkId
    )
}
