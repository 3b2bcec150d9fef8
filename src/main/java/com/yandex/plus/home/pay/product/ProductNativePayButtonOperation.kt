/*
 * Models each step of a subscription pay-button flow as an immutable value: which button to show,
 * how authorization ended, how payment starts and ends, and the error cases. Every subtype is a
 * data class marked both kotlinx @Serializable and Parcelable, with Parcel code written by hand
 * rather than generated. In each one, writeToParcel and the CREATOR's createFromParcel must read
 * the same fields, in the same order and with the same types; any mismatch corrupts every value
 * read after it. Enum fields travel as their name strings and come back through valueOf. Non-null
 * object fields are read back with !!.
 */
package com.yandex.plus.home.pay.product

import android.os.Parcel
import android.os.Parcelable
import com.yandex.plus.core.paytrace.PlusPayOperation
import com.yandex.plus.home.pay.PayError
import com.yandex.plus.home.subscription.product.SubscriptionInfo
import com.yandex.plus.home.subscription.product.SubscriptionProduct
import com.yandex.plus.home.webview.bridge.PurchaseType
import kotlinx.serialization.Serializable

/**
 * Sealed, so every implementation sits in this file and a when over an operation can be checked
 * for exhaustiveness; PaymentStartReason is nested here but is an enum, not an operation.
 */
public sealed interface ProductNativePayButtonOperation : PlusPayOperation {

    /**
     * Carries subscription info plus the purchase type; the parcel layout is the subscription
     * parcelable followed by the purchase type's name.
     */
    @Serializable
    public data class ShowNativeButton(
        public val subscriptionInfo: SubscriptionInfo,
        public val purchaseType: PurchaseType
    ) : Parcelable, ProductNativePayButtonOperation {

        /**
         * Zero means the parcel holds no file descriptors, which holds for every type here since
         * only parcelables, strings and primitives are written.
         */
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Written first because createFromParcel reads the parcelable before the string;
            // swapping either side breaks decoding.
            dest.writeParcelable(subscriptionInfo, flags)
            dest.writeString(purchaseType.name)
        }

        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<ShowNativeButton> = object : Parcelable.Creator<ShowNativeButton> {

                override fun createFromParcel(parcel: Parcel): ShowNativeButton {
                    // The !! throws NullPointerException if the parcel held null. valueOf throws
                    // IllegalArgumentException when the stored name matches no PurchaseType
                    // constant, for example a name written by code whose enum differs.
                    return ShowNativeButton(
                        parcel.readParcelable(ShowNativeButton::class.java.classLoader)!!,
                        PurchaseType.valueOf(parcel.readString()!!)
                    )
                }

                // Builds the typed array Android uses when unparcelling arrays of this type; slots
                // start as null.
                override fun newArray(size: Int): Array<ShowNativeButton?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Holds only the subscription info, so its parcel is a single parcelable.
     */
    @Serializable
    public data class ShowHostButton(
        public val subscriptionInfo: SubscriptionInfo
    ) : Parcelable, ProductNativePayButtonOperation {

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(subscriptionInfo, flags)
        }

        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<ShowHostButton> = object : Parcelable.Creator<ShowHostButton> {

                // Reads the one parcelable back with the class's own loader and asserts it
                // non-null, matching the non-null property.
                override fun createFromParcel(parcel: Parcel) = ShowHostButton(
                    parcel.readParcelable(ShowHostButton::class.java.classLoader)!!
                )

                override fun newArray(size: Int): Array<ShowHostButton?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * The only operation here whose subscription info may be null, and the parcel code keeps that.
     */
    @Serializable
    public data class NoSubscriptionConfigurationError(
        public val subscriptionInfo: SubscriptionInfo?
    ) : Parcelable, ProductNativePayButtonOperation {

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Parcel.writeParcelable accepts null and records a null marker, so a missing
            // subscription info is written without error.
            dest.writeParcelable(subscriptionInfo, flags)
        }

        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<NoSubscriptionConfigurationError> =
                object : Parcelable.Creator<NoSubscriptionConfigurationError> {

                    // No !! here, so a null written by writeToParcel comes back as null instead of
                    // throwing.
                    override fun createFromParcel(parcel: Parcel) = NoSubscriptionConfigurationError(
                        parcel.readParcelable(NoSubscriptionConfigurationError::class.java.classLoader)
                    )

                    override fun newArray(size: Int): Array<NoSubscriptionConfigurationError?> = arrayOfNulls(size)
                }
        }
    }

    /**
     * Same single-parcelable layout as ShowHostButton, but the subscription info must be non-null
     * when read back.
     */
    @Serializable
    public data class UnknownButtonTypeError(
        public val subscriptionInfo: SubscriptionInfo
    ) : Parcelable, ProductNativePayButtonOperation {

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(subscriptionInfo, flags)
        }

        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<UnknownButtonTypeError> =
                object : Parcelable.Creator<UnknownButtonTypeError> {

                    // Throws NullPointerException if the parcel held null for the subscription
                    // info.
                    override fun createFromParcel(parcel: Parcel) = UnknownButtonTypeError(
                        parcel.readParcelable(UnknownButtonTypeError::class.java.classLoader)!!
                    )

                    override fun newArray(size: Int): Array<UnknownButtonTypeError?> = arrayOfNulls(size)
                }
        }
    }

    /**
     * Same fields and parcel layout as ShowNativeButton: the subscription parcelable, then the
     * purchase type name.
     */
    @Serializable
    public data class NoActualProductError(
        public val subscriptionInfo: SubscriptionInfo,
        public val purchaseType: PurchaseType
    ) : Parcelable, ProductNativePayButtonOperation {

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(subscriptionInfo, flags)
            dest.writeString(purchaseType.name)
        }

        /**
         * Only silences the unused-code warning; CREATOR is still needed because it is reached by
         * reflection, not by a direct call.
         */
        @Suppress("unused")
        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<NoActualProductError> =
                object : Parcelable.Creator<NoActualProductError> {

                    // Reads in write order: the parcelable, then the purchase type name through
                    // valueOf.
                    override fun createFromParcel(parcel: Parcel) = NoActualProductError(
                        parcel.readParcelable(NoActualProductError::class.java.classLoader)!!,
                        PurchaseType.valueOf(parcel.readString()!!)
                    )

                    override fun newArray(size: Int): Array<NoActualProductError?> = arrayOfNulls(size)
                }
        }
    }

    /**
     * Carries the auto-payment flag and a Long puid; nothing else is parcelled.
     */
    @Serializable
    public data class AuthorizationSuccess(
        public val canStartAutoPayment: Boolean,
        public val puid: Long
    ) : Parcelable, ProductNativePayButtonOperation {

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Parcel has no Boolean write here, so the flag is stored as an Int: true becomes 1
            // and false becomes 0.
            dest.writeInt(if (canStartAutoPayment) 1 else 0)
            dest.writeLong(puid)
        }

        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<AuthorizationSuccess> = object : Parcelable.Creator<AuthorizationSuccess> {

                // The Int must be read before the Long, matching the write order; any non-zero Int
                // reads as true, so 1 gives true and 0 gives false.
                override fun createFromParcel(parcel: Parcel): AuthorizationSuccess = AuthorizationSuccess(
                    parcel.readInt() != 0,
                    parcel.readLong()
                )

                override fun newArray(size: Int): Array<AuthorizationSuccess?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Parcels only the auto-payment flag, as a single Int.
     */
    @Serializable
    public data class AuthorizationCancelled(public val canStartAutoPayment: Boolean) : Parcelable, ProductNativePayButtonOperation {

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Same 1/0 encoding as AuthorizationSuccess; the reader treats non-zero as true.
            dest.writeInt(if (canStartAutoPayment) 1 else 0)
        }

        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<AuthorizationCancelled> = object : Parcelable.Creator<AuthorizationCancelled> {

                override fun createFromParcel(parcel: Parcel): AuthorizationCancelled = AuthorizationCancelled(
                    parcel.readInt() != 0
                )

                override fun newArray(size: Int): Array<AuthorizationCancelled?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Same shape and parcel layout as AuthorizationCancelled: one Int for the flag.
     */
    @Serializable
    public data class AuthorizationFailed(public val canStartAutoPayment: Boolean) : Parcelable, ProductNativePayButtonOperation {

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(if (canStartAutoPayment) 1 else 0)
        }

        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<AuthorizationFailed> = object : Parcelable.Creator<AuthorizationFailed> {

                // Reads the single Int; a stored 0 gives false and anything else gives true.
                override fun createFromParcel(parcel: Parcel): AuthorizationFailed = AuthorizationFailed(
                    parcel.readInt() != 0
                )

                override fun newArray(size: Int): Array<AuthorizationFailed?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Pairs the subscription product with the PaymentStartReason that triggered the start;
     * parcelled as the product, then the reason name.
     */
    @Serializable
    public data class StartNativePayment(
        public val product: SubscriptionProduct,
        public val reason: PaymentStartReason
    ) : Parcelable, ProductNativePayButtonOperation {

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(product, flags)
            dest.writeString(reason.name)
        }

        @Suppress("unused")
        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<StartNativePayment> = object : Parcelable.Creator<StartNativePayment> {

                // A reason name unknown to PaymentStartReason makes valueOf throw
                // IllegalArgumentException instead of yielding a default.
                override fun createFromParcel(parcel: Parcel): StartNativePayment = StartNativePayment(
                    parcel.readParcelable(StartNativePayment::class.java.classLoader)!!,
                    PaymentStartReason.valueOf(parcel.readString()!!)
                )

                override fun newArray(size: Int): Array<StartNativePayment?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Same fields and parcel layout as StartNativePayment, kept as a separate type so a when can
     * branch on which payment route starts.
     */
    @Serializable
    public data class StartInAppPayment(
        public val product: SubscriptionProduct,
        public val reason: PaymentStartReason
    ) : Parcelable, ProductNativePayButtonOperation {

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(product, flags)
            dest.writeString(reason.name)
        }

        @Suppress("unused")
        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<StartInAppPayment> = object : Parcelable.Creator<StartInAppPayment> {

                // Reads the product first, then the reason name, matching writeToParcel.
                override fun createFromParcel(parcel: Parcel): StartInAppPayment = StartInAppPayment(
                    parcel.readParcelable(StartInAppPayment::class.java.classLoader)!!,
                    PaymentStartReason.valueOf(parcel.readString()!!),
                )

                override fun newArray(size: Int): Array<StartInAppPayment?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Its constants are parcelled by name, not ordinal, so reordering them is harmless but
     * renaming one makes valueOf fail on names written before the rename.
     */
    public enum class PaymentStartReason {

        AUTO,

        FORCE,

        BUTTON,
    }

    /**
     * Unlike the other operations, it writes the purchase type name before the product parcelable.
     */
    @Serializable
    public data class InvalidProductTypeError(
        public val expectedPurchaseType: PurchaseType,
        public val product: SubscriptionProduct
    ) : Parcelable, ProductNativePayButtonOperation {

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The string comes first here, and createFromParcel reads the string first too;
            // reordering only one side would make the parcelable read consume the string's bytes.
            dest.writeString(expectedPurchaseType.name)
            dest.writeParcelable(product, flags)
        }

        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<InvalidProductTypeError> =
                object : Parcelable.Creator<InvalidProductTypeError> {

                    // Reads in this type's own order: purchase type name, then product.
                    override fun createFromParcel(parcel: Parcel) = InvalidProductTypeError(
                        PurchaseType.valueOf(parcel.readString()!!),
                        parcel.readParcelable(InvalidProductTypeError::class.java.classLoader)!!
                    )

                    override fun newArray(size: Int): Array<InvalidProductTypeError?> = arrayOfNulls(size)
                }
        }
    }

    /**
     * Parcelled as the product, then the purchase type name.
     */
    @Serializable
    public data class PaymentSuccess(
        public val product: SubscriptionProduct,
        public val purchaseType: PurchaseType
    ) : Parcelable, ProductNativePayButtonOperation {

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(product, flags)
            dest.writeString(purchaseType.name)
        }

        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<PaymentSuccess> = object : Parcelable.Creator<PaymentSuccess> {

                // Both values must be present: a null product or purchase type name throws.
                override fun createFromParcel(parcel: Parcel): PaymentSuccess = PaymentSuccess(
                    parcel.readParcelable(PaymentSuccess::class.java.classLoader)!!,
                    PurchaseType.valueOf(parcel.readString()!!)
                )

                override fun newArray(size: Int): Array<PaymentSuccess?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Same fields and parcel layout as PaymentSuccess.
     */
    @Serializable
    public data class PaymentCancelled(
        public val product: SubscriptionProduct,
        public val purchaseType: PurchaseType
    ) : Parcelable, ProductNativePayButtonOperation {

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(product, flags)
            dest.writeString(purchaseType.name)
        }

        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<PaymentCancelled> = object : Parcelable.Creator<PaymentCancelled> {

                // Reads the product, then the purchase type name, in the order writeToParcel wrote
                // them.
                override fun createFromParcel(parcel: Parcel): PaymentCancelled = PaymentCancelled(
                    parcel.readParcelable(PaymentCancelled::class.java.classLoader)!!,
                    PurchaseType.valueOf(parcel.readString()!!)
                )

                override fun newArray(size: Int): Array<PaymentCancelled?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * The only operation with three fields; the layout is the product parcelable, then the
     * purchase type name, then the PayError name.
     */
    @Serializable
    public data class PaymentError(
        public val product: SubscriptionProduct,
        public val purchaseType: PurchaseType,
        public val error: PayError,
    ) : Parcelable, ProductNativePayButtonOperation {

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(product, flags)
            dest.writeString(purchaseType.name)
            // PayError is written by its name, just like PurchaseType, so both strings must be
            // read in this order.
            dest.writeString(error.name)
        }

        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<PaymentError> = object : Parcelable.Creator<PaymentError> {

                // Reads the two strings in write order: first the purchase type name, then the
                // PayError name; swapping the valueOf calls would fail or pick wrong constants.
                override fun createFromParcel(parcel: Parcel): PaymentError = PaymentError(
                    parcel.readParcelable(PaymentError::class.java.classLoader)!!,
                    PurchaseType.valueOf(parcel.readString()!!),
                    PayError.valueOf(parcel.readString()!!)
                )

                // Typed array factory; as with the other types, its slots start null and are
                // filled by the caller.
                override fun newArray(size: Int): Array<PaymentError?> = arrayOfNulls(size)
            }
        }
    }
}
