package mapper

import com.yandex.plus.pay.internal.model.PlusPaySubmitResult
import com.yandex.plus.pay.internal.network.dto.SubmitNativePaymentDto

/** The submit answer as the SDK's result; a status it does not know is UNKNOWN. */
internal class PlusPaySubmitResultMapper {
    operator fun invoke(dto: SubmitNativePaymentDto) = PlusPaySubmitResult(
        dto.invoiceId.orEmpty(),
        PlusPaySubmitResult.Status.values().firstOrNull { it.name == dto.status } ?: PlusPaySubmitResult.Status.UNKNOWN,
        dto.statusCode,
    )
}
