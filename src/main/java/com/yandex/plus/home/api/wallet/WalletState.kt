package com.yandex.plus.home.api.wallet

import ah.a_2

/**
 * Each constant pairs with the string in its annotation, so edit both together when renaming.
 */
enum class WalletState {
    @a_2("unauthenticated") UNAUTHENTICATED,
    @a_2("unauthorized") UNAUTHORIZED,
    @a_2("partialRegistration") PARTIAL_REGISTRATION,
    @a_2("noBankAccount") NO_BANK_ACCOUNT,
    @a_2("bankAccountRegistrationInProgress") BANK_ACCOUNT_REGISTRATION_IN_PROGRESS,
    @a_2("normal") NORMAL,
    @a_2("unavailable") UNAVAILABLE,
    @a_2("restricted") RESTRICTED
}
