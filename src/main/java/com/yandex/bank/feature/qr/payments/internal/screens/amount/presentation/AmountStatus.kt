package com.yandex.bank.feature.qr.payments.internal.screens.amount.presentation

/** Whether the code's payment is being read, was read, or could not be. */
internal enum class AmountStatus { LOADING, DEFAULT, FAILURE }

/** The amount screen is opened with the read code's params. */
internal typealias QrPaymentsAmountScreenParams = screenparams.QrPaymentScreenParams
