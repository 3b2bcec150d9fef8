/*
 * Tells the main screen whether the user is registered by fetching user info with a forced refresh
 * and mapping its status.
 */
package com.yandex.bank.sdk.di.modules.features.main

import com.yandex.bank.sdk.common.entities.UserIdentificationStatusEntity
import com.yandex.bank.sdk.common.repositiories.user.UserInfoRepository
import mainscreen.UserRegistrationProvider

internal class MainScreenUserInfoProvider(
    private val repository: UserInfoRepository
) : UserRegistrationProvider {
    override suspend fun isUserRegistered(): Result<Boolean> {
        // A failed fetch passes through map unchanged; only NOT_REGISTERED maps to false.
        return repository.getUserInfo(forceRefresh = true).map {
            // As an expression, this when must cover every status, so a new enum value fails to
            // compile.
            when (it.status) {
                UserIdentificationStatusEntity.NOT_REGISTERED -> false
                UserIdentificationStatusEntity.ANONYMOUS -> true
                UserIdentificationStatusEntity.IDENTIFIED -> true
                UserIdentificationStatusEntity.KYC -> true
                UserIdentificationStatusEntity.KYC_EDS -> true
            }
        }
    }
}
