package com.yandex.bank.feature.transfer.api

import com.yandex.bank.core.navigation.ScreenParams
import com.yandex.bank.core.transfer.utils.domain.entities.BankEntity
import com.yandex.bank.core.transfer.utils.domain.entities.ResultScreenHeader
import com.yandex.bank.core.transfer.utils.domain.entities.TransferType
import java.math.BigDecimal
import kotlinx.parcelize.Parcelize

/** The transfer the result screen sends and follows: its offer, amount, receiver and bank; a top-up by SBP (ME2ME) has no transfer or offer yet. */
@Parcelize
data class TransferResultScreenParams(
    val transferId: String?,
    val transferAmount: BigDecimal,
    val offerId: String?,
    val comment: String?,
    val bank: BankEntity,
    val resultScreenHeader: ResultScreenHeader,
    val recipientName: String?,
    val phoneNumber: String?,
    val transferType: TransferType,
) : ScreenParams
