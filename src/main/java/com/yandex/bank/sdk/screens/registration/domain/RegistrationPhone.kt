package com.yandex.bank.sdk.screens.registration.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The phone a registration's code goes to: one the user typed, or one the server knows ([phoneId], shown [maskedPhone]). */
sealed interface RegistrationPhone : Parcelable {
    /** The number, when the user typed it. */
    val phone: String?

    @Parcelize
    data class UserCustomPhoneEntity(override val phone: String) : RegistrationPhone

    @Parcelize
    data class PredefinedPhoneEntity(val phoneId: String, val maskedPhone: String) : RegistrationPhone {
        override val phone: String? get() = null
    }

    /** Where the number came from, as the server names it. */
    fun sourceType(): String = when (this) {
        is UserCustomPhoneEntity -> "USER"
        is PredefinedPhoneEntity -> "PREDEFINED"
    }
}

/** The fields of a registration application the server fills. */
enum class ApplicationFormField(val filedName: String) {
    PHONE_ID("phone_id"),
    MASKED_PHONE("masked_phone"),
    PHONE("phone")
}
