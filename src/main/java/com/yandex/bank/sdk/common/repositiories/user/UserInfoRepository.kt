/*
 * Fetches the user's profile from the Api and turns it into a UserInfo, keeping the result in a
 * Cacheable. getUserInfo maps the network identification status onto the entity enum and passes
 * phone through as customerNumber. isUserRegistered always forces a fresh fetch and reduces the
 * result to a yes or no.
 */
package com.yandex.bank.sdk.common.repositiories.user

import com.yandex.bank.core.common.data.Cacheable
import com.yandex.bank.sdk.common.entities.UserIdentificationStatusEntity
import com.yandex.bank.sdk.network.Api
import com.yandex.bank.sdk.network.apiCall
import com.yandex.bank.sdk.network.dto.UserIdentificationStatus
import com.yandex.bank.sdk.common.entities.UserInfo

internal class UserInfoRepository(
    private val api: Api
) {

    private val userInfoCache = Cacheable<UserInfo>()

    /**
     * The mapping runs inside the cached request, so the cache holds the mapped UserInfo, with
     * phone carried over as customerNumber.
     */
    suspend fun getUserInfo(forceRefresh: Boolean): Result<UserInfo> {
        return userInfoCache.request(!forceRefresh) {
            apiCall { api.getUserInfo() }
                .map { userInfoDto ->
                    UserInfo(
                        status = when (userInfoDto.identificationStatus) {
                            UserIdentificationStatus.ANONYMOUS -> UserIdentificationStatusEntity.ANONYMOUS
                            UserIdentificationStatus.IDENTIFIED -> UserIdentificationStatusEntity.IDENTIFIED
                            UserIdentificationStatus.KYC -> UserIdentificationStatusEntity.KYC
                            UserIdentificationStatus.KYC_EDS -> UserIdentificationStatusEntity.KYC_EDS
                            UserIdentificationStatus.NOT_REGISTERED -> UserIdentificationStatusEntity.NOT_REGISTERED
                        },
                        customerNumber = userInfoDto.phone
                    )
                }
        }
    }

    /**
     * A failed request gives a null status and lands in else, so a network error reads as not
     * registered, just like NOT_REGISTERED.
     */
    suspend fun isUserRegistered(): Boolean =
        when (getUserInfo(forceRefresh = true).getOrNull()?.status) {
            UserIdentificationStatusEntity.ANONYMOUS,
            UserIdentificationStatusEntity.IDENTIFIED,
            UserIdentificationStatusEntity.KYC,
            UserIdentificationStatusEntity.KYC_EDS ->
                true
            else ->
                false
        }
}
