package com.yandex.bank.core.utils.dto

import com.yandex.bank.core.utils.outcome.Outcome

/** The answer of a call that may ask for a second factor first, with its payload mapped. */
fun <T, R> TwoFactorAuthResponse<T>.processSecondAuthorization(mapper: (T) -> R): Result<Outcome<R>> =
    runCatching { toTwoFactorOutcome(mapper) }
