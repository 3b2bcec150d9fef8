/*
 * Supplies the second transfer flow's phone number from UserInfoRepository through
 * getUserInfo(false). A failed lookup becomes null instead of propagating, so callers cannot tell
 * it from an absent number.
 */
package com.yandex.bank.sdk.di.modules.features

import com.yandex.bank.sdk.common.repositiories.user.UserInfoRepository
import com.yandex.bank.feature.transfer.version2.api.PhoneNumberProvider

internal class TransferVersion2UserInfoProvider(
    private val userInfoRepository: UserInfoRepository
) : PhoneNumberProvider {

    override suspend fun getPhoneNumber(): String? {
        return userInfoRepository.getUserInfo(
            false
        ).getOrNull()?.phoneNumber
    }
}
