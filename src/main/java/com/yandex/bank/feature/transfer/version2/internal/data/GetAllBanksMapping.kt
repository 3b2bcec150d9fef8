package com.yandex.bank.feature.transfer.version2.internal.data

import com.google.android.play.core.assetpacks.v0
import com.yandex.bank.feature.transfer.version2.internal.network.dto.bank.GetBanksResponseDto

// Maps each bank DTO to its domain item.
internal fun GetBanksResponseDto.toAllBankItems() = banks.map { v0.f(it) }
