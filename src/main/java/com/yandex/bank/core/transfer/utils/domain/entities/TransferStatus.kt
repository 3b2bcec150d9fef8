package com.yandex.bank.core.transfer.utils.domain.entities

/** Where a transfer stands; TIMEOUT when it was still processing after the last poll, ERROR when its status could not be had. */
enum class TransferStatus { SUCCESS, PROCESSING, TIMEOUT, FAILED, ERROR }
