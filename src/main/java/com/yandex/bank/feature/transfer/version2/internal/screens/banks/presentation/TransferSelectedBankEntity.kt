package com.yandex.bank.feature.transfer.version2.internal.screens.banks.presentation

import android.os.Parcelable

import com.yandex.bank.core.transfer.utils.domain.entities.BankEntity
import com.yandex.bank.core.transfer.utils.domain.entities.ResultScreenHeader

import kotlinx.parcelize.Parcelize

/**
 * Carries the checked bank together with its result screen header, receiver name, phone and
 * request id. As a Parcelable, it can be passed in BankSelected events and between screens.
 */
@Parcelize
data class TransferSelectedBankEntity(
    val bankEntity: BankEntity,
    val resultScreenHeader: ResultScreenHeader,
    val receiverName: String?,
    val receiverPhone: String,
    val requestId: String?
) : Parcelable
