/*
 * Loads user-card screen data from the network API and converts the response DTO into a screen
 * entity, returned as a Result.
 */
package com.yandex.bank.feature.main.internal.domain.userCards

import com.yandex.bank.core.utils.dto.mapWithStatus
import com.yandex.bank.core.utils.ext.safeCall
import com.yandex.bank.feature.divkit.api.dto.DivScreenDto
import com.yandex.bank.feature.divkit.api.dto.toEntity
import com.yandex.bank.feature.main.internal.data.network.UserCardsApi
import divscreen.DivScreenEntity

internal class UserCardsRepository(
    private val api: UserCardsApi
) {

    suspend fun getUserCards(): Result<DivScreenEntity> {
        // A failed call is passed through as it is; a successful response is mapped by
        // mapWithStatus with DivScreenDto::toEntity, and that Result is returned.
        return safeCall { api.getUserCards() }
            .fold(
                onSuccess = { response -> response.mapWithStatus(DivScreenDto::toEntity) },
                onFailure = { Result.failure(it) },
            )
    }
}
