package com.yandex.bank.feature.transfer.version2.internal.data

import bankmapping.toBank
import com.yandex.bank.feature.transfer.version2.internal.network.dto.bank.GetBanksResponseDto

// Maps each bank DTO to its domain item.
internal fun GetBanksResponseDto.toAllBankItems() = banks.map { it.toBank() }
