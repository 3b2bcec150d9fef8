package com.yandex.bank.core.common.domain.entities

import com.yandex.bank.core.transfer.utils.domain.entities.BankEntity

/** A bank money can be sent to. */
typealias Bank = BankEntity
