package com.yandex.passport.internal.ui

import com.yandex.passport.R
import com.yandex.passport.api.exception.PassportIOException
import com.yandex.passport.common.network.BackendError
import com.yandex.passport.internal.PassportInitialization
import com.yandex.passport.internal.network.exception.BackendErrorException

/** Turns a failure into the error a sign-in screen shows: the backend's own code, or the SDK's. */
class ErrorMapper {

    fun map(throwable: Throwable) = when (throwable) {
        is BackendErrorException -> EventError(throwable.backendError.value, throwable)
        is PassportIOException -> EventError(EventError.NETWORK, throwable)
        else -> EventError(EventError.UNKNOWN, throwable)
    }

    /** The connection failed: the screen may try again as it is. */
    fun isNetworkError(errorCode: String) = errorCode == EventError.NETWORK

    /** An error of the SDK itself rather than the backend's answer about the account: it is shown where it came up. */
    fun isPassthroughError(errorCode: String) = errorCode == EventError.UNKNOWN || errorCode == EventError.UNAVAILABLE

    /** The text a screen shows for [code]. */
    fun errorText(code: String) = when (code) {
        BackendError.PASSWORD_NOT_MATCHED.value -> R.string.passport_error_password_incorrect
        BackendError.ACCOUNT_NOT_FOUND.value -> R.string.passport_error_account_not_found
        "password.empty" -> R.string.passport_error_password_empty
        BackendError.PASSWORD_SHORT.value -> R.string.passport_error_password_short
        BackendError.LOGIN_NOT_AVAILABLE.value -> R.string.passport_error_login_not_available
        BackendError.LOGIN_PROHIBITED_SYMBOLS.value -> R.string.passport_error_login_prohibited_symbols
        "first_name.empty" -> R.string.passport_error_first_name_empty
        "last_name.empty" -> R.string.passport_error_last_name_empty
        "first_name.invalid", "last_name.invalid" -> R.string.passport_error_name_invalid
        "phone.taken" -> R.string.passport_error_phone_taken
        "code.invalid" -> R.string.passport_error_code_invalid
        BackendError.CAPTCHA_REQUIRED.value -> R.string.passport_error_captcha_incorrect
        EventError.NETWORK -> R.string.passport_error_network
        EventError.UNAVAILABLE -> R.string.passport_error_method_unavailable
        else -> R.string.passport_error_unknown
    }

    fun resolveErrorMessage(code: String): String = PassportInitialization.getComponent().applicationContext.getString(errorText(code))
}
