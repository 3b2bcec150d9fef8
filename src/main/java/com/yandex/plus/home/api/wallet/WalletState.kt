/*
 * Lists the wallet states the server can report, each bound by Gson to its camel-case JSON string,
 * so renaming a constant leaves the wire value unchanged.
 */
package com.yandex.plus.home.api.wallet

import com.google.gson.annotations.SerializedName

enum class WalletState {
    @SerializedName("unauthenticated") UNAUTHENTICATED,
    @SerializedName("unauthorized") UNAUTHORIZED,
    @SerializedName("partialRegistration") PARTIAL_REGISTRATION,
    @SerializedName("noBankAccount") NO_BANK_ACCOUNT,
    @SerializedName("bankAccountRegistrationInProgress") BANK_ACCOUNT_REGISTRATION_IN_PROGRESS,
    @SerializedName("normal") NORMAL,
    @SerializedName("unavailable") UNAVAILABLE,
    @SerializedName("restricted") RESTRICTED
}
