package com.yandex.bank.core.transfer.utils.domain.entities

/** A transfer to another person, or between the user's own accounts; [value] is the server's name. */
enum class TransferType(val value: String) { C2C("c2c"), ME2ME("me2me") }
