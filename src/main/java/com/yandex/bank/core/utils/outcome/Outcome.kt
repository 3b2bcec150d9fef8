package com.yandex.bank.core.utils.outcome

import com.yandex.bank.core.utils.dto.FailDataResponse

/**
 * What a request that the server may hold back came to: its value, a second factor the server
 * asks for first (the track of that check), or the server's refusal.
 */
sealed interface Outcome<out T> {

    data class Success<T>(val value: T) : Outcome<T>

    data class TwoFactorRequired(val trackId: String) : Outcome<Nothing>

    data class Failure(val error: FailDataResponse?) : Outcome<Nothing>
}
