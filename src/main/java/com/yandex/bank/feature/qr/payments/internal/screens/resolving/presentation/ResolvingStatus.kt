package com.yandex.bank.feature.qr.payments.internal.screens.resolving.presentation

/** Whether the scanned code is still being read or could not be. */
internal enum class ResolvingStatus { LOADING, FAILURE }
