/*
 * Holds the data behind an auto top-up setup screen as an immutable tree of data classes: payment
 * methods with an optional selection, type settings each with optional amount inputs, and optional
 * binding and auto-fund sections. Of the nested types, only ConfirmInstruction, IntroductionScreen
 * and IntroductionItem implement Parcelable, and they do it by hand. In each of these,
 * writeToParcel writes fields in exactly the order its CREATOR reads them, so the two must change
 * together.
 */
package com.yandex.bank.feature.autotopup.internal.domain.entities

import android.os.Parcel
import android.os.Parcelable
import com.yandex.bank.core.common.domain.entities.ActionButtonEntity
import com.yandex.bank.core.common.domain.entities.ThemedImageUrlEntity
import paymentmethods.PaymentMethodEntity as PaymentMethod
import paymentmethods.PaymentMethods
import java.math.BigDecimal
import images.ImageModel

internal data class AutoTopupSetupEntity(
    val agreementId: String,
    val autoTopupId: String?,
    val paymentMethods: PaymentMethods,
    val selectedPaymentMethod: PaymentMethod?,
    val screenTitle: String,
    val saveButtonText: String,
    val typeSettings: List<TypeSetting>,
    val bindingPaymentData: BindingPaymentData?,
    val autoFundData: AutoFundData?,
) {
    internal data class AutoFundData(
        val enabled: Boolean,
        val title: String,
        val description: String?,
        val infoAction: String?,
    )

    data class BindingPaymentData(
        val boundPaymentMethodIds: List<String>,
        val bindingPaymentInstructions: Instructions,
        val toolbarButton: ToolbarButton?,
    )

    data class ToolbarButton(
        val image: ImageModel?,
        val action: String?,
    )

    data class Instructions(
        val introductionScreen: IntroductionScreen,
        val confirmInstruction: ConfirmInstruction,
    )

    data class ConfirmInstruction(
        val title: String,
        val description: String,
    ) : Parcelable {

        override fun describeContents(): Int = 0

        /**
         * Writes title then description, the order createFromParcel reads them. Swapping one side
         * alone would swap the fields or misread the parcel.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeString(title)
            writeString(description)
        }

        companion object CREATOR : Parcelable.Creator<ConfirmInstruction> {
            override fun createFromParcel(source: Parcel): ConfirmInstruction = with(source) {
                // The `!!` makes reading fail with a NullPointerException if a string slot held
                // null. Because both fields are non-null, a parcel written by writeToParcel always
                // has strings there.
                ConfirmInstruction(
                    title = readString()!!,
                    description = readString()!!,
                )
            }

            override fun newArray(size: Int): Array<ConfirmInstruction?> = arrayOfNulls(size)
        }
    }

    data class IntroductionScreen(
        val image: ThemedImageUrlEntity?,
        val title: String,
        val button: ActionButtonEntity?,
        val items: List<IntroductionItem>,
    ) : Parcelable {

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            // image and button may be null. writeParcelable records the null, and readParcelable
            // then returns null for it.
            writeParcelable(image, flags)
            writeString(title)
            writeParcelable(button, flags)
            // Items are stored as a count followed by each item's own fields
            writeInt(items.size)
            // Each item writes its fields directly, with no class-name header. For two items the
            // parcel holds 2, then image and text, then image and text again.
            items.forEach { it.writeToParcel(this, flags) }
        }

        companion object CREATOR : Parcelable.Creator<IntroductionScreen> {
            override fun createFromParcel(source: Parcel): IntroductionScreen = with(source) {
                IntroductionScreen(
                    image = readParcelable(IntroductionScreen::class.java.classLoader),
                    title = readString()!!,
                    button = readParcelable(IntroductionScreen::class.java.classLoader),
                    items = List(readInt()) { IntroductionItem.createFromParcel(this) },
                )
            }

            override fun newArray(size: Int): Array<IntroductionScreen?> = arrayOfNulls(size)
        }
    }

    data class IntroductionItem(
        val image: ThemedImageUrlEntity?,
        val text: String,
    ) : Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeParcelable(image, flags)
            writeString(text)
        }

        companion object CREATOR : Parcelable.Creator<IntroductionItem> {
            override fun createFromParcel(source: Parcel): IntroductionItem = with(source) {
                IntroductionItem(
                    image = readParcelable(IntroductionItem::class.java.classLoader),
                    text = readString()!!,
                )
            }

            override fun newArray(size: Int): Array<IntroductionItem?> = arrayOfNulls(size)
        }
    }

    /**
     * The extension helpers treat the first setting with selected set as the active one.
     */
    data class TypeSetting(
        val selected: Boolean,
        val autotopupType: AutoTopupType,
        val title: String,
        val moneyFields: List<AmountInput>?,
    )

    data class AmountInput(
        val type: AutoTopupInputType,
        val title: String?,
        val hint: String?,
        val defaultAmount: BigDecimal,
        val currencySymbol: String,
    )

    enum class AutoTopupType {
        BALANCE_THRESHOLD, UP_TO_BALANCE
    }
}
