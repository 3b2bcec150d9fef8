/*
 * Fetches the merchants screen from the network API and turns its div-kit payload into a
 * MerchantsEntity, returning every outcome as a Result. getMerchants wraps the call in safeCall,
 * maps a successful response's data through toMerchantsEntity, and passes API failures through
 * unchanged.
 */
package com.yandex.bank.feature.internal.data

import com.yandex.bank.core.utils.dto.mapDataWithStatus
import com.yandex.bank.core.utils.ext.safeCall
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.divkit.api.domain.BankDivParser
import com.yandex.bank.feature.divkit.api.dto.DivScreenDto
import com.yandex.bank.feature.internal.network.MerchantsApi
import java.util.Objects
import rs.MerchantsEntity

class MerchantsRepository(private val api: MerchantsApi) {
    private suspend fun toMerchantsEntity(divScreenDto: DivScreenDto): MerchantsEntity? {
        // A payload that fails to parse becomes null through getOrNull instead of throwing, so the
        // caller sees a null entity.
        val divData = BankDivParser().parse(divScreenDto.divData).getOrNull()
        return divData?.let {
            MerchantsEntity(
                divData = it,
                title = Text.fromString(divScreenDto.title.orEmpty())
            )
        }
    }

    suspend fun getMerchants(): Result<MerchantsEntity> = safeCall {
        api.getMerchants().fold(
            onSuccess = { response ->
                response.mapDataWithStatus {
                    // Unparseable div data makes requireNonNull throw with this message rather
                    // than let a null entity through.
                    Objects.requireNonNull(toMerchantsEntity(it), "merchantsEntity = null")
                }
            },
            onFailure = { Result.failure<MerchantsEntity>(it) }
        )
    }
}
