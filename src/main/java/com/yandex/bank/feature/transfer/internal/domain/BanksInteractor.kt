/*
 * Loads transfer info and bank lists for a transfer, reusing the DataManager cache for transfer
 * info. getTransferInfo is the shared first step, since both bank loaders need its transferId
 * before asking the repository for banks. Failures travel as Result values, and getOrThrow inside
 * runCatching turns a failed bank fetch back into a failure.
 */
package com.yandex.bank.feature.transfer.internal.domain

import com.yandex.bank.core.transfer.utils.domain.entities.PhoneNumberEntry
import com.yandex.bank.core.transfer.utils.domain.entities.TransferType
import com.yandex.bank.feature.transfer.api.entities.TransferInfo
import com.yandex.bank.feature.transfer.internal.data.TransferRepository
import transferdata.DataManager

internal class BanksInteractor(
    private val transferRepository: TransferRepository,
    private val dataManager: DataManager
) {

    // Uses the cached transfer info unless none is cached or the transfer is ME2ME.
    suspend fun getTransferInfo(type: TransferType): Result<TransferInfo> {
        val cachedTransferInfo = dataManager.cache.transferInfo
        return if (cachedTransferInfo == null || type == TransferType.ME2ME) {
            val newTransferInfo = transferRepository.getTransferInfo(type)
            // onSuccess returns the same Result, so a failure passes through without touching the
            // cache and a success is saved, replacing any cached value, before it is returned.
            newTransferInfo.onSuccess { info -> dataManager.saveTransferInfo(info) }
        } else {
            Result.success(cachedTransferInfo)
        }
    }

    suspend fun loadAllBanks(
        type: TransferType,
        transferInfo: TransferInfo?
    ): Result<BanksEntity> {
        // A caller-supplied transferInfo skips the lookup entirely, and a lookup failure returns
        // early from the whole function.
        val loadedTransferInfo = transferInfo ?: getTransferInfo(type).getOrElse {
            return Result.failure(it)
        }

        return runCatching {
            val getAllBanksResult = transferRepository.getAllBanks(loadedTransferInfo.transferId)
            getAllBanksResult.getOrThrow().let { allBanks ->
                BanksEntity(loadedTransferInfo, allBanks)
            }
        }
    }

    suspend fun loadCachedBanks(
        type: TransferType,
        phoneNumber: PhoneNumberEntry
    ): Result<BanksEntity> {

        // Unlike loadAllBanks, this takes no transfer info from the caller, so it always goes
        // through getTransferInfo and its cache rules first.
        val transferInfo = getTransferInfo(type).getOrElse { return Result.failure(it) }

        return runCatching {
            transferRepository.getSuggestedBanks(transferInfo.transferId, phoneNumber.normalized)
                .getOrThrow().let { suggestedBanks ->
                    BanksEntity(
                        transferInfo = transferInfo,
                        banks = suggestedBanks
                    )
                }
        }
    }
}
