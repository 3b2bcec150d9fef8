package com.yandex.bank.sdk.common.repositiories.agreements

import com.yandex.bank.core.common.data.Cacheable
import com.yandex.bank.sdk.network.Api
import com.yandex.bank.sdk.network.apiCall
import com.yandex.bank.sdk.network.dto.AgreementDto

/**
 * The user's bank agreement (account); the first one the server lists is the default.
 */
internal class AgreementsRepository(private val api: Api) {

    private val cache = Cacheable<AgreementDto>()

    suspend fun getAgreement(): Result<AgreementDto> = cache.request(useCache = true) {
        apiCall { api.getAgreements() }.mapCatching {
            it.agreements.firstOrNull() ?: throw NoSuchElementException("No agreement")
        }
    }

    fun reset() = cache.clear()

    /** Forgets the agreement, so its signing params are read anew, e.g. once an application is done. */
    fun updateSigningParams() = reset()
}
