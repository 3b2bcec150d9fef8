package com.yandex.bank.feature.autotopup.internal.domain.entities

/** The money fields of an auto top-up: the amount paid in, and the balance below which it is paid. */
internal enum class AutoTopupInputType { AMOUNT, THRESHOLD }

/** How long the result of a saved auto top-up is waited for. */
internal enum class AutoTopupRequestStatusPollingOption { LONG, SHORT }
