package ru.elranor.android.sdk.navigator.domain.managers

/** Why an iDram payment cannot start. */
sealed class IDramException : Exception() {
    object PaymentAppNotInstalled : IDramException()
}
