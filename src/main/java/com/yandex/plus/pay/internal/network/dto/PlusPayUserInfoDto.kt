/*
 * Holds a user's payment-related account state as Gson parses it from JSON: family and
 * frozen-feature data, region, held subscriptions, saved payment methods and wallet. Each JSON key
 * is fixed by @SerializedName, so renaming a Kotlin property leaves the wire format unchanged.
 */
package com.yandex.plus.pay.internal.network.dto

import java.math.BigDecimal

import com.google.gson.annotations.SerializedName

internal data class PlusPayUserInfoDto(
    @SerializedName("familyInfo") val familyInfo: FamilyInfoDto?,
    @SerializedName("frozenFeatures") val frozenFeatures: List<FrozenFeatureDto>,
    @SerializedName("hasFamilySubscription") val hasFamilySubscription: Boolean,
    @SerializedName("region") val region: Int,
    @SerializedName("subscriptions") val subscriptions: List<UserSubscriptionDto>,
    @SerializedName("userPaymentMethods") val userPaymentMethods: List<UserPaymentMethodDto>,
    @SerializedName("wallet") val wallet: WalletDto
) {
    /**
     * One subscription the user holds, with its offer id and the vendor it belongs to.
     */
    internal data class UserSubscriptionDto(
        @SerializedName("autoRenewable") val autoRenewable: Boolean,
        @SerializedName("offerId") val offerId: String,
        @SerializedName("vendor") val vendor: VendorTypeDto
    )

    internal data class UserPaymentMethodDto(
        @SerializedName("paymentMethodId") val paymentMethodId: String,
        @SerializedName("regionId") val regionId: Int?,
        @SerializedName("system") val system: String?,
        @SerializedName("number") val number: String
    )

    /**
     * Only balance and currency are nullable here, so readers must handle them being missing;
     * BigDecimal keeps the amount exact.
     */
    internal data class WalletDto(
        @SerializedName("balance") val balance: BigDecimal?,
        @SerializedName("currency") val currency: String?,
        @SerializedName("walletAvailable") val walletAvailable: Boolean
    )
}
