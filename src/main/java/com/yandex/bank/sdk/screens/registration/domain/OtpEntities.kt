package com.yandex.bank.sdk.screens.registration.domain

import android.os.Parcelable
import com.yandex.bank.core.utils.text.Text
import kotlinx.parcelize.Parcelize

/**
 * The code the server sent: its length, how soon ([seconds]) another may be asked for, whether asking is blocked; a
 * refused request ([status] FAILED) carries the server's texts, what to do ([action]) and a support link; [phoneNumber]
 * is the (masked) number it went to, when the server names it.
 */
@Parcelize
data class OtpResponseDataEntity(
    val codeLength: Int = 6,
    val seconds: Long = 0,
    val isBlocked: Boolean = false,
    val status: Status = Status.OK,
    val rejectedCodeError: Text? = null,
    val rejectedCodeErrorDescription: Text? = null,
    val action: Action? = null,
    val supportUrl: String? = null,
    val codeFormat: CodeFormat = CodeFormat.DIGIT_6,
    val codeSubmittedDescription: Text? = null,
    val phoneNumber: String? = null
) : Parcelable {
    enum class Status { OK, FAILED }
    enum class Action { SUPPORT, RETRY }
    enum class CodeFormat { DIGIT_4, DIGIT_6 }
}

/** What the server said of an entered code. */
sealed interface OtpValidationResultEntity {

    /** The code is right: [verificationToken], when sent, lets the held-back request through. */
    data class Success(val verificationToken: String?) : OtpValidationResultEntity

    /** The code is wrong, with the server's texts; [isBlocked] once no attempt is left. */
    data class Error(
        val title: Text? = null,
        val description: Text? = null,
        val supportUrl: String? = null,
        val type: Type = Type.CODE_MISMATCH,
        val isFatal: Boolean = false,
        val isBlocked: Boolean = isFatal
    ) : OtpValidationResultEntity {
        enum class Type { CODE_MISMATCH, DEFAULT }
    }
}
