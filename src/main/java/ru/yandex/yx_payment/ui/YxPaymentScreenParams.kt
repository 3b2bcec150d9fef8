package ru.yandex.yx_payment.ui

/** Which of the payment kit's screens the payment screen runs. */
enum class YxPaymentScreenParams { Payment, BindCard, BindSbpToken }
