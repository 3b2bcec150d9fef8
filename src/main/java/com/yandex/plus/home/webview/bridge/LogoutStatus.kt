package com.yandex.plus.home.webview.bridge

import com.yandex.plus.home.api.authorization.LogoutResult

/**
 * Exhaustive when: a new LogoutResult constant stops compilation until mapped here.
 */
internal fun LogoutResult.toLogoutStatus(): LogoutStatus = when (this) {
    LogoutResult.SUCCESS -> LogoutStatus.SUCCESS
    LogoutResult.ERROR -> LogoutStatus.FAILED
    LogoutResult.CANCEL -> LogoutStatus.CANCELED
}

/** Sent to the page, lowercased, as the result of a log-out request. */
public enum class LogoutStatus { SUCCESS, FAILED, CANCELED }
