package com.yandex.bank.feature.transfer.version2.internal.screens.phone

/** How the receiver's phone came into the transfer: as the server offered it, typed, pasted or picked from contacts. */
enum class PhoneInputSource {
    PREDEFINED, MANUALLY, COPY_PASTED, PHONEBOOK;

    /** The name the server takes for it. */
    fun toDto(): String = name
}
