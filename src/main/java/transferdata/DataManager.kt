package transferdata

import com.yandex.bank.core.transfer.utils.domain.entities.BankEntity
import com.yandex.bank.core.transfer.utils.domain.entities.ResultScreenHeader
import com.yandex.bank.core.transfer.utils.domain.entities.TransferType
import com.yandex.bank.feature.transfer.api.entities.TransferInfo
import com.yandex.bank.feature.transfer.internal.domain.TransferProcessData
import fee.FeeResult

/** One transfer's data as its steps fill it in, and the account it is made from. */
class DataManager {

    internal var transferProcessData = TransferProcessData.create()

    internal val state get() = transferProcessData

    val cache = Cache()

    /** The fee of the amount last checked; null when none holds. */
    var feeResult: FeeResult? = null
        private set

    fun saveFeeResult(result: FeeResult?) {
        feeResult = result
        transferProcessData = transferProcessData.copy(offerId = (result as? FeeResult.Fee)?.offerId)
    }

    /** The bank found to hold the receiver's account, with the header its result screen shows. */
    fun setBankResultHeader(bank: BankEntity, header: ResultScreenHeader?) {
        transferProcessData = transferProcessData.copy(bank = bank, resultScreenHeader = header)
    }

    /** The receiver's phone, or none while it is being typed. */
    fun setRecipientPhone(phone: String?) {
        transferProcessData = transferProcessData.copy(phoneNumber = phone)
    }

    /** The receiver's bank, chosen from all banks. */
    fun selectBank(bank: BankEntity, type: TransferType) {
        transferProcessData = transferProcessData.copy(bank = bank)
    }

    fun saveTransferInfo(info: TransferInfo) {
        cache.transferInfo = info
        transferProcessData = transferProcessData.copy(transferInfo = info)
    }

    class Cache {
        val account = Account()
        var transferInfo: TransferInfo? = null
    }

    class Account {
        var agreementId: String? = null
    }
}
