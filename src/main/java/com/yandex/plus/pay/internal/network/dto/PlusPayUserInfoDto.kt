package com.yandex.plus.pay.internal.network.dto

import java.math.BigDecimal

import ug.a_2

/**
 * Only familyInfo may be null here; the three lists and wallet are non-null, so consumers can
 * iterate them without null checks.
 */
internal data class PlusPayUserInfoDto(
    @a_2("familyInfo") val familyInfo: FamilyInfoDto?,
    @a_2("frozenFeatures") val frozenFeatures: List<FrozenFeatureDto>,
    @a_2("hasFamilySubscription") val hasFamilySubscription: Boolean,
    @a_2("region") val region: Int,
    @a_2("subscriptions") val subscriptions: List<UserSubscriptionDto>,
    @a_2("userPaymentMethods") val userPaymentMethods: List<UserPaymentMethodDto>,
    @a_2("wallet") val wallet: WalletDto
) {
    internal data class UserSubscriptionDto(
        @a_2("autoRenewable") val autoRenewable: Boolean,
        @a_2("offerId") val offerId: String,
        @a_2("vendor") val vendor: VendorTypeDto
    )

    internal data class UserPaymentMethodDto(
        @a_2("paymentMethodId") val paymentMethodId: String,
        @a_2("regionId") val regionId: Int?,
        @a_2("system") val system: String?,
        @a_2("number") val number: String
    )

    /**
     * balance and currency may be null even when walletAvailable is true, since nothing here ties
     * them together.
     */
    internal data class WalletDto(
        @a_2("balance") val balance: BigDecimal?,
        @a_2("currency") val currency: String?,
        @a_2("walletAvailable") val walletAvailable: Boolean
    )
}
