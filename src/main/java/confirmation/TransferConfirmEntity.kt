package confirmation

import com.yandex.bank.feature.transfer.version2.internal.entities.ResultStatus

/** A confirmed transfer: where it stands, the server's texts on it, and the id its result is asked by. */
data class TransferConfirmEntity(val status: ResultStatus, val title: String?, val description: String?, val requestId: String?)
