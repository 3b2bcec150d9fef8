package replenishmodel

import autotopup.AutoTopupOffer
import com.yandex.bank.core.common.domain.entities.BalanceEntity
import com.yandex.bank.sdk.common.entities.UserIdentificationStatusEntity
import java.math.BigDecimal
import paymentmethods.PaymentMethods
import suggestmodel.Suggests
import topup.TopupInfo
import transferfee.TransferFeeNotice

/** What the top-up screen loads at once: the methods to pay with, the amounts suggested, the balance, the account's limits and the user's status. */
data class ReplenishData(
    val methods: PaymentMethods,
    val suggests: Suggests,
    val balance: BalanceEntity,
    val limits: TopupInfo,
    val meta: ReplenishMeta?,
) {
    val identificationStatus: UserIdentificationStatusEntity? get() = meta?.status
}

/** The user's status, and what each card issuer (by id) charges for a top-up. */
data class ReplenishMeta(val status: UserIdentificationStatusEntity?, val methodInfos: Map<String, MethodInfo> = emptyMap()) {
    data class MethodInfo(val feeNotice: TransferFeeNotice?)
}

/** A finished top-up: the amount paid in, and the auto top-up offered after it. */
data class ReplenishSuccessEntity(val amount: BigDecimal, val autoTopupOffer: AutoTopupOffer? = null)
