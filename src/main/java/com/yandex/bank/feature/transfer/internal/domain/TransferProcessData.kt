/*
 * Carries the state of one transfer flow as parcelable screen params: the starting arguments plus
 * values that stay null until a later step supplies them. The secondary constructor starts a flow
 * with only the arguments, and DefaultFactory.create starts one from TransferArguments(null).
 */
package com.yandex.bank.feature.transfer.internal.domain

import com.yandex.bank.core.navigation.ScreenParams
import com.yandex.bank.core.transfer.utils.domain.entities.BankEntity
import com.yandex.bank.core.transfer.utils.domain.entities.ResultScreenHeader
import com.yandex.bank.feature.transfer.api.TransferArguments
import com.yandex.bank.feature.transfer.api.entities.TransferInfo
import java.math.BigDecimal
import kotlinx.parcelize.Parcelize

@Parcelize
internal data class TransferProcessData(
    val transferArguments: TransferArguments,
    val transferInfo: TransferInfo?,
    val offerId: String?,
    val transferringAmount: BigDecimal?,
    val comment: String?,
    val bank: BankEntity?,
    val recipientName: String?,
    val phoneNumber: String?,
    val resultScreenHeader: ResultScreenHeader?
) : ScreenParams {
    /**
     * Every field except transferArguments starts null, and the data class copy can fill them in
     * as the flow moves on.
     */
    constructor(transferArguments: TransferArguments) : this(
        transferArguments = transferArguments,
        transferInfo = null,
        offerId = null,
        transferringAmount = null,
        comment = null,
        bank = null,
        recipientName = null,
        phoneNumber = null,
        resultScreenHeader = null
    )

    companion object DefaultFactory {

        fun create() = TransferProcessData(TransferArguments(null))
    }
}
