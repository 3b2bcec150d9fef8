package com.yandex.bank.feature.transfer.version2.internal.network.dto

/** Where a transfer stands on the server (UNKNOWN: the server cannot tell yet). */
enum class TransferStatusDto { PROCESSING, FAILED, SUCCESS, UNKNOWN }
