/*
 * Pairs transfer info with the bank list fetched under its transferId; BanksInteractor fills it
 * with either all or suggested banks.
 */
package com.yandex.bank.feature.transfer.internal.domain

import android.os.Parcelable
import com.yandex.bank.core.transfer.utils.domain.entities.BankEntity
import com.yandex.bank.feature.transfer.api.entities.TransferInfo
import kotlinx.parcelize.Parcelize

@Parcelize
data class BanksEntity(
    val transferInfo: TransferInfo,
    val banks: List<BankEntity>,
) : Parcelable
