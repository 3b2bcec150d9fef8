/*
 * Defines the events of a native card-selection and subscription-purchase flow as a closed set of
 * immutable records that can travel both as kotlinx serialization output and inside Android
 * Parcels. Each record carries the button type, the purchase option and the client place, plus
 * flow-specific data such as whether a card was already selected or what went wrong. Every
 * Parcelable implementation here is hand-written: writeToParcel emits fields in a fixed order and
 * the matching CREATOR reads them back in exactly that order, so the two must always be changed
 * together. ErrorInfo is flattened into its parent's parcel instead of being stored as a separate
 * tagged Parcelable.
 */
package com.yandex.plus.home.payment

import android.os.Parcel
import android.os.Parcelable
import com.yandex.plus.core.paytrace.PlusPayOperation
import com.yandex.plus.home.analytics.payment.PlusPaymentStat
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * Because the interface is sealed, its implementations are fixed at compile time, so a when over
 * NativePaymentOperation can be exhaustive without an else branch.
 */
sealed interface NativePaymentOperation : PlusPayOperation {

    /**
     * kotlinx serialization generates the serializer from the constructor, while the Parcel format
     * is written by hand below, so a new property must be added to the constructor, writeToParcel
     * and createFromParcel alike.
     */
    @Serializable
    data class SelectCard(
        val buttonType: PlusPaymentStat.ButtonType,
        val purchaseOption: PlusPaySdkAdapter.ProductOffer.PurchaseOption,
        val clientPlace: String,
    ) : NativePaymentOperation, Parcelable {

        /**
         * Parcel layout: the enum name as a string, then purchaseOption as a class-tagged
         * Parcelable, then clientPlace.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Writes the constant's name rather than its ordinal, so reordering the enum does not
            // change the parcel, but renaming a constant makes valueOf throw
            // IllegalArgumentException when an older parcel is read.
            parcel.writeString(buttonType.name)
            parcel.writeParcelable(purchaseOption, flags)
            parcel.writeString(clientPlace)
        }

        /**
         * Zero declares that no file descriptors are among the written contents.
         */
        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SelectCard> = object : Parcelable.Creator<SelectCard> {
                override fun createFromParcel(parcel: Parcel): SelectCard {
                    // Named arguments are evaluated in the order written, so these reads run top
                    // to bottom and match writeToParcel. Each !! throws NullPointerException if
                    // the parcel held null. readParcelable uses this class's loader to resolve the
                    // purchase option's class.
                    return SelectCard(
                        buttonType = PlusPaymentStat.ButtonType.valueOf(parcel.readString()!!),
                        purchaseOption = parcel.readParcelable<PlusPaySdkAdapter.ProductOffer.PurchaseOption>(
                            SelectCard::class.java.classLoader
                        )!!,
                        clientPlace = parcel.readString()!!,
                    )
                }

                // Returns an array of size null slots for the caller to fill.
                override fun newArray(size: Int): Array<SelectCard?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Has the same three fields and the identical parcel layout as SelectCard, so a reader can
     * only tell the two apart by which CREATOR it uses, never by the bytes.
     */
    @Serializable
    data class SelectCardCancelled(
        val buttonType: PlusPaymentStat.ButtonType,
        val purchaseOption: PlusPaySdkAdapter.ProductOffer.PurchaseOption,
        val clientPlace: String,
    ) : NativePaymentOperation, Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(buttonType.name)
            parcel.writeParcelable(purchaseOption, flags)
            parcel.writeString(clientPlace)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SelectCardCancelled> = object : Parcelable.Creator<SelectCardCancelled> {
                override fun createFromParcel(parcel: Parcel): SelectCardCancelled {
                    return SelectCardCancelled(
                        buttonType = PlusPaymentStat.ButtonType.valueOf(parcel.readString()!!),
                        purchaseOption = parcel.readParcelable<PlusPaySdkAdapter.ProductOffer.PurchaseOption>(
                            SelectCardCancelled::class.java.classLoader
                        )!!,
                        clientPlace = parcel.readString()!!,
                    )
                }

                override fun newArray(size: Int): Array<SelectCardCancelled?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Uses the SelectCard layout with an ErrorInfo appended after clientPlace.
     */
    @Serializable
    data class SelectCardError(
        val buttonType: PlusPaymentStat.ButtonType,
        val purchaseOption: PlusPaySdkAdapter.ProductOffer.PurchaseOption,
        val clientPlace: String,
        val errorInfo: ErrorInfo,
    ) : NativePaymentOperation, Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(buttonType.name)
            parcel.writeParcelable(purchaseOption, flags)
            parcel.writeString(clientPlace)
            // ErrorInfo is written inline, without the class-name header that writeParcelable
            // would add, so the reader must call ErrorInfo.CREATOR directly at this same position
            // rather than use readParcelable.
            errorInfo.writeToParcel(parcel, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Describes a card-selection failure. code and status are optional, while message, kind
         * and trigger must be non-null for the parcel round trip to succeed.
         */
        @Serializable
        data class ErrorInfo(
            val message: String,
            val code: Int?,
            val status: String?,
            val kind: String,
            val trigger: String,
        ) : Parcelable {

            /**
             * Layout: message, the code flag and optional value, status, kind, trigger. For code =
             * null the ints written are [0], and for code = 404 they are [1, 404], so the reader
             * consumes the second int only after seeing a non-zero flag.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(message)
                // presence flag, followed by the value when present
                if (code == null) {
                    parcel.writeInt(0)
                } else {
                    parcel.writeInt(1)
                    parcel.writeInt(code)
                }
                // writeString accepts null and readString gives it back as null, so the nullable
                // status needs no presence flag, unlike the Int code.
                parcel.writeString(status)
                parcel.writeString(kind)
                parcel.writeString(trigger)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<ErrorInfo> = object : Parcelable.Creator<ErrorInfo> {
                    override fun createFromParcel(parcel: Parcel): ErrorInfo {
                        // The flag's readInt runs before the conditional decides whether to read
                        // the value, which keeps the parcel position in step with the writer.
                        // message, kind and trigger throw NullPointerException if null was
                        // written.
                        return ErrorInfo(
                            message = parcel.readString()!!,
                            code = if (parcel.readInt() == 0) null else parcel.readInt(),
                            status = parcel.readString(),
                            kind = parcel.readString()!!,
                            trigger = parcel.readString()!!,
                        )
                    }

                    override fun newArray(size: Int): Array<ErrorInfo?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SelectCardError> = object : Parcelable.Creator<SelectCardError> {
                override fun createFromParcel(parcel: Parcel): SelectCardError {
                    // errorInfo is read last, mirroring writeToParcel, which appends it after
                    // clientPlace.
                    return SelectCardError(
                        buttonType = PlusPaymentStat.ButtonType.valueOf(parcel.readString()!!),
                        purchaseOption = parcel.readParcelable<PlusPaySdkAdapter.ProductOffer.PurchaseOption>(
                            SelectCardError::class.java.classLoader
                        )!!,
                        clientPlace = parcel.readString()!!,
                        errorInfo = ErrorInfo.CREATOR.createFromParcel(parcel)
                    )
                }

                override fun newArray(size: Int): Array<SelectCardError?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Adds hasSelectedCard to the common three fields and stores it in the parcel as an Int after
     * clientPlace.
     */
    @Serializable
    data class PurchaseSubscription(
        val buttonType: PlusPaymentStat.ButtonType,
        val purchaseOption: PlusPaySdkAdapter.ProductOffer.PurchaseOption,
        val clientPlace: String,
        val hasSelectedCard: Boolean,
    ) : NativePaymentOperation, Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(buttonType.name)
            parcel.writeParcelable(purchaseOption, flags)
            parcel.writeString(clientPlace)
            // Booleans are written as 1 or 0, and the reader treats any non-zero value as true.
            parcel.writeInt(if (hasSelectedCard) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<PurchaseSubscription> = object : Parcelable.Creator<PurchaseSubscription> {
                override fun createFromParcel(parcel: Parcel): PurchaseSubscription {
                    return PurchaseSubscription(
                        buttonType = PlusPaymentStat.ButtonType.valueOf(parcel.readString()!!),
                        purchaseOption = parcel.readParcelable<PlusPaySdkAdapter.ProductOffer.PurchaseOption>(
                            PurchaseSubscription::class.java.classLoader
                        )!!,
                        clientPlace = parcel.readString()!!,
                        hasSelectedCard = parcel.readInt() != 0
                    )
                }

                override fun newArray(size: Int): Array<PurchaseSubscription?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Has the same fields and parcel layout as PurchaseSubscription and is distinguished from it
     * only by type.
     */
    @Serializable
    data class PurchaseSubscriptionCancelled(
        val buttonType: PlusPaymentStat.ButtonType,
        val purchaseOption: PlusPaySdkAdapter.ProductOffer.PurchaseOption,
        val clientPlace: String,
        val hasSelectedCard: Boolean,
    ) : NativePaymentOperation, Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(buttonType.name)
            parcel.writeParcelable(purchaseOption, flags)
            parcel.writeString(clientPlace)
            parcel.writeInt(if (hasSelectedCard) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<PurchaseSubscriptionCancelled> =
                object : Parcelable.Creator<PurchaseSubscriptionCancelled> {
                    override fun createFromParcel(parcel: Parcel): PurchaseSubscriptionCancelled {
                        return PurchaseSubscriptionCancelled(
                            buttonType = PlusPaymentStat.ButtonType.valueOf(parcel.readString()!!),
                            purchaseOption = parcel.readParcelable<PlusPaySdkAdapter.ProductOffer.PurchaseOption>(
                                PurchaseSubscriptionCancelled::class.java.classLoader
                            )!!,
                            clientPlace = parcel.readString()!!,
                            hasSelectedCard = parcel.readInt() != 0
                        )
                    }

                    override fun newArray(size: Int): Array<PurchaseSubscriptionCancelled?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }

    @Serializable
    data class PurchaseSubscriptionError(
        val buttonType: PlusPaymentStat.ButtonType,
        val purchaseOption: PlusPaySdkAdapter.ProductOffer.PurchaseOption,
        val clientPlace: String,
        val hasSelectedCard: Boolean,
        @Contextual val error: Throwable,
    ) : NativePaymentOperation, Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(buttonType.name)
            parcel.writeParcelable(purchaseOption, flags)
            parcel.writeString(clientPlace)
            parcel.writeInt(if (hasSelectedCard) 1 else 0)
            // Java serialization writes the Throwable's whole object graph, including its cause
            // and stack trace, and fails if anything reachable from it is not Serializable.
            parcel.writeSerializable(error)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<PurchaseSubscriptionError> =
                object : Parcelable.Creator<PurchaseSubscriptionError> {
                    override fun createFromParcel(parcel: Parcel): PurchaseSubscriptionError {
                        // readSerializable returns Object, so the result is cast back, and a null
                        // or non-Throwable value makes the cast throw. The reads follow
                        // writeToParcel's order, with the error last.
                        return PurchaseSubscriptionError(
                            buttonType = PlusPaymentStat.ButtonType.valueOf(parcel.readString()!!),
                            purchaseOption = parcel.readParcelable<PlusPaySdkAdapter.ProductOffer.PurchaseOption>(
                                PurchaseSubscriptionError::class.java.classLoader
                            )!!,
                            clientPlace = parcel.readString()!!,
                            hasSelectedCard = parcel.readInt() != 0,
                            error = parcel.readSerializable() as Throwable
                        )
                    }

                    override fun newArray(size: Int): Array<PurchaseSubscriptionError?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }
}
