package com.yandex.bank.core.utils.date

/** The date formats the SDK reads and writes: as users write dates, and as the server sends them. */
enum class BankDateFormat(val pattern: String) {
    SHORT_USER_DATE_ONLY("dd.MM.yyyy"),
    SHORT_SERVER_DATE_ONLY("yyyy-MM-dd")
}
