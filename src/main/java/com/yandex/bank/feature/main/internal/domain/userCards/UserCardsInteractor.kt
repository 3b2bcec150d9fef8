/*
 * Forwards the user-cards screen request to the repository and returns its result unchanged.
 */
package com.yandex.bank.feature.main.internal.domain.userCards

import divscreen.DivScreenEntity

internal class UserCardsInteractor(
    private val repository: UserCardsRepository
) {

    suspend fun getUserCards(): Result<DivScreenEntity> {
        return repository.getUserCards()
    }
}
