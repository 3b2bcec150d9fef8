package userbank

import com.yandex.bank.core.transfer.utils.domain.entities.ResultScreenHeader

/** Whether the receiver's phone has an account at the chosen bank. */
sealed interface CheckUserBankResult {
    object Pending : CheckUserBankResult
    data class Found(val receiverName: String?, val header: ResultScreenHeader, val error: String?) : CheckUserBankResult
    data class NotFound(val error: String?) : CheckUserBankResult
    data class Fail(val message: String?, val header: ResultScreenHeader?) : CheckUserBankResult
}
