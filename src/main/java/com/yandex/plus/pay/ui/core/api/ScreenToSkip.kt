package com.yandex.plus.pay.ui.core.api

/** A result screen that the host asks the payment flow not to show. */
public enum class ScreenToSkip { SUCCESS, ERROR }
