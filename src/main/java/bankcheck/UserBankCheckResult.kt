package bankcheck

import com.yandex.bank.core.transfer.utils.domain.entities.ResultScreenHeader

/** Whether a receiver's phone holds an account at the bank asked about. */
sealed interface UserBankCheckResult {
    data class Found(val receiverName: String?, val resultScreenHeader: ResultScreenHeader, val requestId: String?) : UserBankCheckResult
    data class NotFound(val error: String?) : UserBankCheckResult
    object Pending : UserBankCheckResult
    data class Fail(val title: String?, val description: String?) : UserBankCheckResult
}
