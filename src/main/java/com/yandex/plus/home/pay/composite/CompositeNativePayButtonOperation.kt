/*
 * Defines the operation records emitted while a composite native pay button is resolved,
 * authorized and paid, each a data class implementing this interface and PlusPayOperation. Every
 * record has two independent encodings: a kotlinx serializer generated from its constructor
 * properties, and a hand-written Parcelable layout. In each class, writeToParcel writes fields in
 * a fixed order and the matching CREATOR reads them back in that same order. Enums travel as their
 * name strings and are restored with valueOf. Non-null fields are asserted with !! on read, and
 * NoSubscriptionConfigurationError is the only record whose subscriptionInfo may be null.
 */
package com.yandex.plus.home.pay.composite

import android.os.Parcel
import android.os.Parcelable
import com.yandex.plus.core.paytrace.PlusPayOperation
import com.yandex.plus.home.subscription.composite.CompositeSubscriptionInfo
import com.yandex.plus.home.webview.bridge.PurchaseType
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter
import kotlinx.serialization.Serializable

/**
 * Common supertype for the nested records below, so a consumer can switch on the concrete class to
 * learn which step of the button or payment flow was reached.
 */
public interface CompositeNativePayButtonOperation : PlusPayOperation {

    /**
     * Carried by StartPayment and the payment result records. It is parceled by constant name, so
     * renaming a constant makes valueOf throw IllegalArgumentException for parcels written with
     * the old name.
     */
    public enum class PaymentStartReason {
        AUTO,
        FORCE,
        BUTTON
    }

    /**
     * The serializer is generated from the constructor properties, but the parcel layout is
     * manual. Adding or reordering a property therefore needs matching edits in writeToParcel and
     * createFromParcel, or the two formats diverge.
     */
    @Serializable
    public data class ShowNativeButton(
        val subscriptionInfo: CompositeSubscriptionInfo,
        val purchaseType: PurchaseType,
        val offer: PlusPaySdkAdapter.CompositeOffer,
    ) : CompositeNativePayButtonOperation, Parcelable {

        /**
         * Zero means the parcel holds no file descriptors.
         */
        override fun describeContents(): Int = 0

        /**
         * Layout is parcelable, string, parcelable, and createFromParcel must read in exactly this
         * order. Swapping two writes would make the reader misinterpret bytes rather than fail
         * cleanly.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeParcelable(subscriptionInfo, flags)
            // Only the enum name is stored. For example, a constant named X is written as the
            // string "X" and rebuilt with PurchaseType.valueOf("X").
            out.writeString(purchaseType.name)
            out.writeParcelable(offer, flags)
        }

        companion object {
            /**
             * JvmField exposes CREATOR as a static field, which the Android Parcelable machinery
             * looks up by that exact name when unparceling.
             */
            @JvmField
            val CREATOR = object : Parcelable.Creator<ShowNativeButton> {
                // Reads with this class's class loader so the nested parcelables can be resolved.
                // A null written for any field surfaces here as a NullPointerException from !!.
                override fun createFromParcel(parcel: Parcel) = ShowNativeButton(
                    parcel.readParcelable<CompositeSubscriptionInfo>(ShowNativeButton::class.java.classLoader)!!,
                    PurchaseType.valueOf(parcel.readString()!!),
                    parcel.readParcelable<PlusPaySdkAdapter.CompositeOffer>(ShowNativeButton::class.java.classLoader)!!,
                )

                // Returns an array of nulls for the framework to fill; the elements are not
                // constructed here.
                override fun newArray(size: Int): Array<ShowNativeButton?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Carries only the subscription info, with no purchase type or offer.
     */
    @Serializable
    public data class ShowHostButton(
        val subscriptionInfo: CompositeSubscriptionInfo,
    ) : CompositeNativePayButtonOperation, Parcelable {

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            // Single-field layout, read back by the CREATOR below with a non-null assertion.
            out.writeParcelable(subscriptionInfo, flags)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<ShowHostButton> {
                override fun createFromParcel(parcel: Parcel) = ShowHostButton(
                    parcel.readParcelable<CompositeSubscriptionInfo>(ShowHostButton::class.java.classLoader)!!,
                )

                override fun newArray(size: Int): Array<ShowHostButton?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * The subscription info here is nullable, unlike every other record in this interface.
     */
    @Serializable
    public data class NoSubscriptionConfigurationError(
        val subscriptionInfo: CompositeSubscriptionInfo?,
    ) : CompositeNativePayButtonOperation, Parcelable {

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            // writeParcelable accepts null, and createFromParcel below reads it without !!, so a
            // missing subscription info round-trips as null instead of throwing.
            out.writeParcelable(subscriptionInfo, flags)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<NoSubscriptionConfigurationError> {
                override fun createFromParcel(parcel: Parcel) = NoSubscriptionConfigurationError(
                    parcel.readParcelable<CompositeSubscriptionInfo>(
                        NoSubscriptionConfigurationError::class.java.classLoader
                    ),
                )

                override fun newArray(size: Int): Array<NoSubscriptionConfigurationError?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Same single-field parcel layout as ShowHostButton, so the two records are told apart only by
     * their class, not by their bytes.
     */
    @Serializable
    public data class UnknownButtonTypeError(
        val subscriptionInfo: CompositeSubscriptionInfo,
    ) : CompositeNativePayButtonOperation, Parcelable {

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeParcelable(subscriptionInfo, flags)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<UnknownButtonTypeError> {
                override fun createFromParcel(parcel: Parcel) = UnknownButtonTypeError(
                    parcel.readParcelable<CompositeSubscriptionInfo>(UnknownButtonTypeError::class.java.classLoader)!!,
                )

                override fun newArray(size: Int): Array<UnknownButtonTypeError?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Holds a purchase type but no offer. Its layout is the first two fields of ShowNativeButton:
     * subscription info, then the enum name.
     */
    @Serializable
    public data class NoActualOfferError(
        val subscriptionInfo: CompositeSubscriptionInfo,
        val purchaseType: PurchaseType,
    ) : CompositeNativePayButtonOperation, Parcelable {

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeParcelable(subscriptionInfo, flags)
            out.writeString(purchaseType.name)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<NoActualOfferError> {
                override fun createFromParcel(parcel: Parcel) = NoActualOfferError(
                    parcel.readParcelable<CompositeSubscriptionInfo>(NoActualOfferError::class.java.classLoader)!!,
                    PurchaseType.valueOf(parcel.readString()!!),
                )

                override fun newArray(size: Int): Array<NoActualOfferError?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Parceled as primitives only, so no class loader is involved on read.
     */
    @Serializable
    public data class AuthorizationSuccess(
        val canStartAutoPayment: Boolean,
        val puid: Long,
    ) : CompositeNativePayButtonOperation, Parcelable {

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            // Booleans are encoded as an Int, true as 1 and false as 0. The reader treats any
            // nonzero value as true.
            out.writeInt(if (canStartAutoPayment) 1 else 0)
            // Written after the flag. Reading the long before the int would produce garbage values
            // for both fields.
            out.writeLong(puid)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<AuthorizationSuccess> {
                override fun createFromParcel(parcel: Parcel) = AuthorizationSuccess(
                    parcel.readInt() != 0,
                    parcel.readLong(),
                )

                override fun newArray(size: Int): Array<AuthorizationSuccess?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Its layout is just the boolean-as-int flag, identical to AuthorizationFailed.
     */
    @Serializable
    public data class AuthorizationCancelled(
        val canStartAutoPayment: Boolean,
    ) : CompositeNativePayButtonOperation, Parcelable {

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(if (canStartAutoPayment) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<AuthorizationCancelled> {
                // Decodes the int flag the same way as AuthorizationSuccess, with any nonzero
                // value read as true.
                override fun createFromParcel(parcel: Parcel) = AuthorizationCancelled(parcel.readInt() != 0)

                override fun newArray(size: Int): Array<AuthorizationCancelled?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Same one-int layout as AuthorizationCancelled, so the class alone distinguishes a failure
     * from a cancellation.
     */
    @Serializable
    public data class AuthorizationFailed(
        val canStartAutoPayment: Boolean,
    ) : CompositeNativePayButtonOperation, Parcelable {

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(if (canStartAutoPayment) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<AuthorizationFailed> {
                override fun createFromParcel(parcel: Parcel) = AuthorizationFailed(parcel.readInt() != 0)

                override fun newArray(size: Int): Array<AuthorizationFailed?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Records the offer being paid for and what triggered the payment. PaymentSuccess and
     * PaymentCancelled share this offer-then-reason layout.
     */
    @Serializable
    public data class StartPayment(
        val offer: PlusPaySdkAdapter.CompositeOffer,
        val reason: PaymentStartReason,
    ) : CompositeNativePayButtonOperation, Parcelable {

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            // The offer goes first and the reason name second. Every CREATOR for records with this
            // layout reads in that order.
            out.writeParcelable(offer, flags)
            out.writeString(reason.name)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<StartPayment> {
                override fun createFromParcel(parcel: Parcel) = StartPayment(
                    parcel.readParcelable<PlusPaySdkAdapter.CompositeOffer>(StartPayment::class.java.classLoader)!!,
                    PaymentStartReason.valueOf(parcel.readString()!!),
                )

                override fun newArray(size: Int): Array<StartPayment?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Uses the same fields and parcel layout as StartPayment, presumably so a result can be
     * matched to the offer and reason that started it.
     */
    @Serializable
    public data class PaymentSuccess(
        val offer: PlusPaySdkAdapter.CompositeOffer,
        val reason: PaymentStartReason,
    ) : CompositeNativePayButtonOperation, Parcelable {

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeParcelable(offer, flags)
            out.writeString(reason.name)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<PaymentSuccess> {
                override fun createFromParcel(parcel: Parcel) = PaymentSuccess(
                    parcel.readParcelable<PlusPaySdkAdapter.CompositeOffer>(PaymentSuccess::class.java.classLoader)!!,
                    PaymentStartReason.valueOf(parcel.readString()!!),
                )

                override fun newArray(size: Int): Array<PaymentSuccess?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Uses the same layout as StartPayment and PaymentSuccess: an offer parcelable followed by the
     * reason name.
     */
    @Serializable
    public data class PaymentCancelled(
        val offer: PlusPaySdkAdapter.CompositeOffer,
        val reason: PaymentStartReason,
    ) : CompositeNativePayButtonOperation, Parcelable {

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeParcelable(offer, flags)
            out.writeString(reason.name)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<PaymentCancelled> {
                override fun createFromParcel(parcel: Parcel) = PaymentCancelled(
                    parcel.readParcelable<PlusPaySdkAdapter.CompositeOffer>(PaymentCancelled::class.java.classLoader)!!,
                    PaymentStartReason.valueOf(parcel.readString()!!),
                )

                override fun newArray(size: Int): Array<PaymentCancelled?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Extends the offer-and-reason layout with a third field describing why the payment flow
     * failed.
     */
    @Serializable
    public data class PaymentError(
        val offer: PlusPaySdkAdapter.CompositeOffer,
        val reason: PaymentStartReason,
        val errorReason: PlusPaySdkAdapter.PaymentFlowErrorReason,
    ) : CompositeNativePayButtonOperation, Parcelable {

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeParcelable(offer, flags)
            out.writeString(reason.name)
            // The error reason is written as a parcelable, not by name. It is read last with this
            // class's loader and asserted non-null.
            out.writeParcelable(errorReason, flags)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<PaymentError> {
                override fun createFromParcel(parcel: Parcel) = PaymentError(
                    parcel.readParcelable<PlusPaySdkAdapter.CompositeOffer>(PaymentError::class.java.classLoader)!!,
                    PaymentStartReason.valueOf(parcel.readString()!!),
                    parcel.readParcelable<PlusPaySdkAdapter.PaymentFlowErrorReason>(
                        PaymentError::class.java.classLoader
                    )!!,
                )

                // Returns an array of nulls, as in the other CREATOR objects.
                override fun newArray(size: Int): Array<PaymentError?> = arrayOfNulls(size)
            }
        }
    }
}
