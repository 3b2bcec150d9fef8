package com.yandex.bank.feature.transfer.internal.screens.amount.domain

import com.yandex.bank.core.mvp.SideEffect

/** How an amount is checked: against the limits while it is typed, or with the server's fee before it is sent. */
sealed interface ValidationType {
    object Regular : ValidationType
    object Confirming : ValidationType
}

/** An amount's check: fine (with the fee's text), below the minimum or above the maximum (with the limit's text), or not done. */
sealed interface ValidationResult {
    data class Valid(val message: String? = null) : ValidationResult
    data class TooLow(val message: String) : ValidationResult
    data class TooHigh(val message: String) : ValidationResult
    object Failed : ValidationResult
}

sealed interface ValidationEffect : SideEffect {
    /** The fee could not be had. */
    object ShowError : ValidationEffect
}
