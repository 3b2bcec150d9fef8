package com.yandex.bank.sdk.common.entities

/** The bank's user: how far identified, and the customer's phone number. */
data class UserInfo(val status: UserIdentificationStatusEntity, val customerNumber: String?)
