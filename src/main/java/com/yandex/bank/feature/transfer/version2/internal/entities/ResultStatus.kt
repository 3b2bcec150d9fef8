package com.yandex.bank.feature.transfer.version2.internal.entities

/** Where a transfer stands for its result screen: TIMEOUT once its polling gave up, ERROR when it could not be asked. */
enum class ResultStatus { PROCESSING, SUCCESS, FAILED, TIMEOUT, ERROR }
