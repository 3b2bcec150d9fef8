/*
 * Describes what the SDK screen should show or do next, as a closed set of cases. The object cases
 * carry no data. Deeplink, DepositMoney and App carry a payload and implement Parcelable by hand:
 * each writeToParcel writes its fields in a fixed order, and the matching CREATOR reads them back
 * in that same order. DepositMoney holds an optional DepositAmount and writes it inline after an
 * int presence flag. Equality and hashing on the payload cases compare field values, not
 * references.
 */
package com.yandex.bank.sdk.api

import android.os.Parcel
import android.os.Parcelable

import java.math.BigDecimal

/**
 * Being sealed, a `when` over these cases can be exhaustive. Only the cases with a payload
 * implement Parcelable; the singleton objects do not.
 */
sealed class YandexBankSdkScreenIntent {

    object Dashboard : YandexBankSdkScreenIntent()

    class Deeplink(
        val deeplink: com.yandex.bank.feature.deeplink.api.Deeplink
    ) : YandexBankSdkScreenIntent(), Parcelable {

        /**
         * Naming the companion object CREATOR gives the class a static CREATOR field, which
         * Android's Parcelable machinery looks up by that name.
         */
        companion object CREATOR : Parcelable.Creator<Deeplink> {
            override fun createFromParcel(parcel: Parcel): Deeplink {
                // Reads back the one value that writeToParcel stored. The `!!` makes a null read
                // fail at once instead of producing an object with a null field.
                return Deeplink(parcel.readParcelable(Deeplink::class.java.classLoader)!!)
            }

            override fun newArray(size: Int): Array<Deeplink?> {
                return arrayOfNulls(size)
            }

        }

        override fun describeContents(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Deeplink) return false

            // Equality rests entirely on the wrapped deeplink's own equals.
            if (deeplink != other.deeplink) return false

            return true
        }

        override fun hashCode(): Int {
            return deeplink.hashCode()
        }

        override fun toString(): String {
            return "Deeplink(deeplink=$deeplink)"
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // writeParcelable also records the value's class name, which readParcelable at
            // createFromParcel needs to rebuild it.
            parcel.writeParcelable(deeplink, flags)
        }
    }

    object Retry : YandexBankSdkScreenIntent()

    class DepositMoney(
        val amount: DepositAmount?
    ) : YandexBankSdkScreenIntent(), Parcelable {

        /**
         * Lets callers create a deposit intent with no preset amount.
         */
        constructor() : this(amount = null)

        companion object CREATOR : Parcelable.Creator<DepositMoney> {
            override fun createFromParcel(parcel: Parcel): DepositMoney {
                // The leading int is a presence flag. 0 means nothing follows; any other value
                // means DepositAmount's fields follow inline, with no class name, so its CREATOR
                // is called directly.
                val amount = if (parcel.readInt() == 0) null else DepositAmount.CREATOR.createFromParcel(parcel)
                return DepositMoney(amount)
            }

            override fun newArray(size: Int): Array<DepositMoney?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DepositMoney) return false

            if (amount != other.amount) return false

            return true
        }

        override fun hashCode(): Int {
            // A null amount hashes to 0, matching equals, which treats two null amounts as equal.
            return amount?.hashCode() ?: 0
        }

        override fun toString(): String {
            return "DepositMoney(amount=$amount)"
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Must mirror createFromParcel: a 0 alone for null, otherwise a 1 followed by the
            // amount's fields.
            if (amount == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                amount.writeToParcel(parcel, flags)
            }
        }
    }

    object Dismiss : YandexBankSdkScreenIntent()

    class App(val hasUid: Boolean) : YandexBankSdkScreenIntent(), Parcelable {

        companion object CREATOR : Parcelable.Creator<App> {
            override fun createFromParcel(parcel: Parcel): App {
                // Any nonzero int reads as true, although writeToParcel only ever writes 1 or 0.
                return App(parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<App?> {
                return arrayOfNulls(size)
            }
        }

        override fun toString(): String {
            return "App(hasUid=$hasUid)"
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is App) return false

            return hasUid == other.hasUid
        }

        override fun hashCode(): Int {
            return if (hasUid) 1 else 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (hasUid) 1 else 0)
        }
    }

    object Back : YandexBankSdkScreenIntent()

    object Cancel : YandexBankSdkScreenIntent()

    /**
     * DepositAmount is a payload nested in this class, not a case of the sealed type itself.
     */
    class DepositAmount(
        val currencyCode: String,
        val amount: BigDecimal,
        val depositType: DepositType,
        val suppressTopupNotice: Boolean
    ) : Parcelable {

        companion object CREATOR : Parcelable.Creator<DepositAmount> {
            override fun createFromParcel(parcel: Parcel): DepositAmount {
                // Named arguments are evaluated in the order written, so this order must match
                // writeToParcel: currency string, serialized BigDecimal, type name, flag int.
                return DepositAmount(
                    currencyCode = parcel.readString()!!,
                    amount = parcel.readSerializable() as BigDecimal,
                    depositType = DepositType.valueOf(parcel.readString()!!),
                    suppressTopupNotice = parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<DepositAmount?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DepositAmount) return false

            if (currencyCode != other.currencyCode) return false
            // BigDecimal equality includes scale, so an amount of 1.0 is not equal to 1.00.
            // BigDecimal's hashCode also depends on scale, which keeps hashCode consistent with
            // equals.
            if (amount != other.amount) return false
            if (depositType != other.depositType) return false

            return suppressTopupNotice == other.suppressTopupNotice
        }

        override fun hashCode(): Int {
            var result = currencyCode.hashCode()
            // Combines the field hashes in the usual 31-multiplier way, in the same field order
            // that equals checks them.
            result = 31 * result + amount.hashCode()
            result = 31 * result + depositType.hashCode()
            result = 31 * result + (if (suppressTopupNotice) 1 else 0)
            return result
        }

        override fun toString(): String {
            return "DepositAmount(currencyCode=$currencyCode, amount=$amount, depositType=$depositType" +
                ", suppressTopupNotice=$suppressTopupNotice)"
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(currencyCode)
            parcel.writeSerializable(amount)
            parcel.writeString(depositType.name)
            parcel.writeInt(if (suppressTopupNotice) 1 else 0)
        }
    }
}
