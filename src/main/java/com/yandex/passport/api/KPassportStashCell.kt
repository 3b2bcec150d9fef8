package com.yandex.passport.api

/** Named cells of an account's stash: small values an application keeps with the account. */
enum class KPassportStashCell(val value: String) {
    DISK_PIN_CODE("disk_pin_code"),
    MAIL_PIN_CODE("mail_pin_code"),
    BANK_PIN_CODE("bank_pin_code"),
    BANK_PIN_CODE_V2("bank_pin_code_v2"),
    MAILISH_SOCIAL_CODE("mailish_social_code"),
    UPGRADE_STATUS("upgrade_status"),
}

interface StashAccessor {
    operator fun get(cell: KPassportStashCell): String?
}
