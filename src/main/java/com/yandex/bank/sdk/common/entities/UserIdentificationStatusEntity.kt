package com.yandex.bank.sdk.common.entities

/** How far the bank has identified the user, from not registered up to identified with an e-signature. */
enum class UserIdentificationStatusEntity { NOT_REGISTERED, ANONYMOUS, IDENTIFIED, KYC, KYC_EDS }
