package com.yandex.bank.feature.savings.api

/** Where a change of a savings account is. */
enum class SavingsActionStatus { IN_PROGRESS, SUCCESS, ERROR }
