/*
 * Holds the settings of the SDK's screens as parcelable values with a default for every field, so
 * a caller sets only what differs. AdditionalSettings.Builder starts from those defaults and swaps
 * one field per setter through copy, each setter returning the builder so calls chain, and build
 * answers the value built so far. PersonalInfoConfig.Builder works the same way for the personal
 * fields, starting hidden with no field asked.
 */
package com.yandex.payment.sdk.model.data

import android.os.Parcelable
import com.yandex.payment.sdk.core.data.AppInfo
import com.yandex.payment.sdk.core.data.CardValidationConfig
import com.yandex.payment.sdk.core.data.PaymentMethodsFilter
import kotlinx.parcelize.Parcelize

/** Settings of the SDK's screens beyond payer and merchant. */
@Parcelize
data class AdditionalSettings(
    val cardValidationConfig: CardValidationConfig = CardValidationConfig.DEFAULT,
    val paymentMethodsFilter: PaymentMethodsFilter = PaymentMethodsFilter(),
    val appInfo: AppInfo = AppInfo.DEFAULT,
    val resultScreenClosing: ResultScreenClosing = ResultScreenClosing(),
    val personalInfoConfig: PersonalInfoConfig = PersonalInfoConfig(PersonalInfoMode.HIDE, false, false, false),
    val forceCvv: Boolean = false,
    val useBindingV2: Boolean = false,
    val enableCashPayments: Boolean = false,
    val currency: String? = null,
    val useNewCardInputForm: Boolean = false,
    val widthOnLargeScreen: WidthOnLargeScreen? = null,
) : Parcelable {

    /**
     * Each setter replaces settings with a new copy, so a value already answered by build does not
     * change on later setter calls to the same builder, and calling a setter twice keeps the last
     * value.
     */
    class Builder {
        private var settings = AdditionalSettings()

        fun setCardValidationConfig(value: CardValidationConfig) = apply { settings = settings.copy(cardValidationConfig = value) }
        fun setPaymentMethodsFilter(value: PaymentMethodsFilter) = apply { settings = settings.copy(paymentMethodsFilter = value) }
        fun setAppInfo(value: AppInfo) = apply { settings = settings.copy(appInfo = value) }
        fun setResultScreenClosing(value: ResultScreenClosing) = apply { settings = settings.copy(resultScreenClosing = value) }
        fun setPersonalInfoConfig(value: PersonalInfoConfig) = apply { settings = settings.copy(personalInfoConfig = value) }
        fun setForceCvv(value: Boolean) = apply { settings = settings.copy(forceCvv = value) }
        fun setUseBindingV2(value: Boolean) = apply { settings = settings.copy(useBindingV2 = value) }
        fun setEnableCashPayments(value: Boolean) = apply { settings = settings.copy(enableCashPayments = value) }
        /**
         * Null leaves the currency unset, as in the default.
         */
        fun setCurrency(value: String?) = apply { settings = settings.copy(currency = value) }
        fun setUseNewCardInputForm(value: Boolean) = apply { settings = settings.copy(useNewCardInputForm = value) }
        fun build() = settings
    }
}

/** How the result screen closes: at once, or after the given delay. */
@Parcelize
data class ResultScreenClosing(val closeAutomatically: Boolean = false, val delayMillis: Long = 0) : Parcelable

enum class WidthOnLargeScreen {
    COMPACT_WIDTH,
    FULL_SCREEN_WIDTH,
}

/**
 * HIDE is the mode that both AdditionalSettings and PersonalInfoConfig.Builder start from.
 */
enum class PersonalInfoMode {
    SHOW,
    HIDE,
    AUTOMATIC,
}

/** Which of the payer's personal fields the payment screen asks for. */
@Parcelize
data class PersonalInfoConfig(
    val mode: PersonalInfoMode,
    val showName: Boolean,
    val showPhone: Boolean,
    val showEmail: Boolean,
) : Parcelable {

    /**
     * Starts hidden with no field asked, and the enable calls only switch a field on, so a builder
     * cannot turn one off again. setMode may come before or after them, since build reads all four
     * fields at the end.
     */
    class Builder {
        private var mode = PersonalInfoMode.HIDE
        private var name = false
        private var phone = false
        private var email = false

        fun setMode(mode: PersonalInfoMode) = apply { this.mode = mode }
        fun enableName() = apply { name = true }
        fun enablePhone() = apply { phone = true }
        fun enableEmail() = apply { email = true }
        fun build() = PersonalInfoConfig(mode, name, phone, email)
    }
}
