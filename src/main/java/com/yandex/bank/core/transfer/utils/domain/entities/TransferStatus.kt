package com.yandex.bank.core.transfer.utils.domain.entities

/** Where a transfer stands; ERROR when its status could not be had. */
enum class TransferStatus { SUCCESS, PROCESSING, FAILED, ERROR }
