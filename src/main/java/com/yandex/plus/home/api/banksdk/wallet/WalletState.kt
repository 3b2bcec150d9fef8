/*
 * Lists the wallet states Gson can decode from JSON strings.
 */
package com.yandex.plus.home.api.banksdk.wallet

import com.google.gson.annotations.SerializedName

public enum class WalletState {
    /**
     * Gson matches each constant by its SerializedName string, e.g. "noBankAccount" becomes
     * NO_BANK_ACCOUNT; an unknown string decodes to null.
     */
    @SerializedName("unauthenticated")
    UNAUTHENTICATED,
    @SerializedName("unauthorized")
    UNAUTHORIZED,
    @SerializedName("partialRegistration")
    PARTIAL_REGISTRATION,
    @SerializedName("noBankAccount")
    NO_BANK_ACCOUNT,
    @SerializedName("bankAccountRegistrationInProgress")
    BANK_ACCOUNT_REGISTRATION_IN_PROGRESS,
    @SerializedName("normal")
    NORMAL,
    @SerializedName("unavailable")
    UNAVAILABLE,
    @SerializedName("restricted")
    RESTRICTED
}
