/*
 * Records the steps of a native payment flow (submitting a payment, showing or hiding 3-D Secure,
 * waiting for a subscription, and the failures of the submit and wait steps) as operations that
 * can be both serialized with kotlinx.serialization and sent through an Android Parcel. Each class
 * writes its fields by hand in writeToParcel, and its CREATOR must read them back in exactly the
 * same order, because a Parcel holds no field names. Enums travel as their name strings and are
 * rebuilt with valueOf. Throwables go through Java serialization. OrderStatus is nested as a
 * Parcelable, so its readers need a class loader.
 */
package com.yandex.plus.pay.internal.feature.native_

import android.os.Parcel
import android.os.Parcelable
import com.yandex.plus.core.paytrace.PlusPayOperation
import com.yandex.plus.pay.api.model.PlusPayOffers
import com.yandex.plus.pay.api.model.SyncType
import com.yandex.plus.pay.internal.model.PlusPaySubmitResult
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Being sealed, this lets the compiler check when expressions over it for exhaustiveness. Each
 * SerialName below is the type name written into serialized output, so renaming one stops earlier
 * serialized data from matching.
 */
internal sealed interface NativePaymentOperation : PlusPayOperation {

    @Serializable
    @SerialName("com.yandex.plus.pay.internal.feature.native.NativePaymentOperation.SubmitNativePayment")
    data class SubmitNativePayment(
        val purchaseOption: PlusPayOffers.PlusPayOffer.PurchaseOption,
        val paymentMethodId: String,
        val status: PlusPaySubmitResult.Status,
        val invoiceId: String,
    ) : NativePaymentOperation {
        /**
         * Layout: the purchase option's own parcel data, then the payment method id, the status
         * name and the invoice id. The CREATOR below reads the same sequence.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            purchaseOption.writeToParcel(out, flags)
            out.writeString(paymentMethodId)

            // The status is stored by enum name, so on reading valueOf throws
            // IllegalArgumentException if that name no longer exists in the enum.
            out.writeString(status.name)
            out.writeString(invoiceId)
        }

        /**
         * Zero means the parcel carries no file descriptors. The same holds for every
         * describeContents in this file.
         */
        override fun describeContents(): Int = 0

        companion object {
            /**
             * JvmField turns CREATOR into a static field, which is where Android's Parcelable
             * machinery looks for it.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<SubmitNativePayment> = object : Parcelable.Creator<SubmitNativePayment> {
                override fun createFromParcel(parcel: Parcel): SubmitNativePayment {
                    // Kotlin evaluates arguments left to right, so the reads run in write order.
                    // The !! calls match fields that writeToParcel always writes as non-null
                    // strings.
                    return SubmitNativePayment(
                        PlusPayOffers.PlusPayOffer.PurchaseOption.CREATOR.createFromParcel(parcel),
                        parcel.readString()!!,
                        PlusPaySubmitResult.Status.valueOf(parcel.readString()!!),
                        parcel.readString()!!
                    )
                }

                // Android uses this to build typed arrays of this parcelable; the slots start as
                // null.
                override fun newArray(size: Int): Array<SubmitNativePayment?> = arrayOfNulls(size)
            }
        }
    }

    @Serializable
    @SerialName("com.yandex.plus.pay.internal.feature.native.NativePaymentOperation.WaitForSubscription")
    data class WaitForSubscription(
        val purchaseOption: PlusPayOffers.PlusPayOffer.PurchaseOption,
        val paymentMethodId: String,
        val status: OrderStatus,
        val invoiceId: String?,
        val syncTypes: Set<SyncType>,
    ) : NativePaymentOperation {
        override fun writeToParcel(out: Parcel, flags: Int) {
            purchaseOption.writeToParcel(out, flags)
            out.writeString(paymentMethodId)

            // writeParcelable stores the concrete class name before the object's own data. That is
            // why the reader must pass a class loader that can see the OrderStatus
            // implementations.
            out.writeParcelable(status, flags)
            // invoiceId may be null. writeString records null, and readString returns it as null.
            out.writeString(invoiceId)
            // The set is written with its size first. For example, two sync types A and B are
            // written as 2, "A", "B".
            out.writeInt(syncTypes.size)
            syncTypes.forEach { syncType ->
                out.writeString(syncType.name)
            }
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<WaitForSubscription> = object : Parcelable.Creator<WaitForSubscription> {
                override fun createFromParcel(parcel: Parcel): WaitForSubscription {
                    val purchaseOption = PlusPayOffers.PlusPayOffer.PurchaseOption.CREATOR.createFromParcel(parcel)
                    val paymentMethodId = parcel.readString()!!
                    // The class loader of WaitForSubscription resolves the class name stored by
                    // writeParcelable. The !! holds because status is non-nullable and is always
                    // written.
                    val status = parcel.readParcelable<OrderStatus>(
                        WaitForSubscription::class.java.classLoader
                    )!!
                    val invoiceId = parcel.readString()

                    val syncTypesSize = parcel.readInt()
                    // A LinkedHashSet keeps the elements in the order they were written, which is
                    // the source set's iteration order. Its initial capacity is the stored count.
                    val syncTypes = LinkedHashSet<SyncType>(syncTypesSize).apply {
                        repeat(syncTypesSize) {
                            val syncTypeName = parcel.readString()!!
                            add(SyncType.valueOf(syncTypeName))
                        }
                    }

                    return WaitForSubscription(
                        purchaseOption,
                        paymentMethodId,
                        status,
                        invoiceId,
                        syncTypes
                    )
                }

                override fun newArray(size: Int): Array<WaitForSubscription?> = arrayOfNulls(size)
            }
        }
    }

    @Serializable
    @SerialName("com.yandex.plus.pay.internal.feature.native.NativePaymentOperation.Show3ds")
    object Show3ds : NativePaymentOperation {
        /**
         * The object has no state, so it writes a single placeholder int. The CREATOR reads that
         * int back.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        override fun describeContents(): Int = 0

        @JvmField
        val CREATOR: Parcelable.Creator<Show3ds> = object : Parcelable.Creator<Show3ds> {
            override fun createFromParcel(parcel: Parcel): Show3ds {
                // The placeholder int is read and thrown away so the parcel position moves past
                // it. The existing singleton is then returned instead of a new instance.
                parcel.readInt()
                return Show3ds
            }

            override fun newArray(size: Int): Array<Show3ds?> = arrayOfNulls(size)
        }
    }

    @Serializable
    @SerialName("com.yandex.plus.pay.internal.feature.native.NativePaymentOperation.Hide3ds")
    object Hide3ds : NativePaymentOperation {
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        override fun describeContents(): Int = 0

        @JvmField
        val CREATOR: Parcelable.Creator<Hide3ds> = object : Parcelable.Creator<Hide3ds> {
            override fun createFromParcel(parcel: Parcel): Hide3ds {
                parcel.readInt()
                return Hide3ds
            }

            override fun newArray(size: Int): Array<Hide3ds?> = arrayOfNulls(size)
        }
    }

    /**
     * error is Contextual, so kotlinx.serialization can encode this class only if a serializer for
     * Throwable is registered in the SerializersModule in use.
     */
    @Serializable
    @SerialName("com.yandex.plus.pay.internal.feature.native.NativePaymentOperation.SubmitNativePaymentError")
    data class SubmitNativePaymentError(
        val purchaseOption: PlusPayOffers.PlusPayOffer.PurchaseOption,
        val paymentMethodId: String,
        val status: PlusPaySubmitResult.Status?,
        val invoiceId: String?,
        @Contextual
        val error: Throwable,
    ) : NativePaymentOperation {
        override fun writeToParcel(out: Parcel, flags: Int) {
            purchaseOption.writeToParcel(out, flags)
            out.writeString(paymentMethodId)

            // The nullable status is written as a presence flag, followed by the name only when it
            // is present. For example, null becomes 0, while a status named X becomes 1, "X".
            if (status == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeString(status.name)
            }

            out.writeString(invoiceId)
            // Java serialization of the throwable fails if any object reachable from it, such as
            // its cause chain, is not serializable.
            out.writeSerializable(error)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SubmitNativePaymentError> = object : Parcelable.Creator<SubmitNativePaymentError> {
                override fun createFromParcel(parcel: Parcel): SubmitNativePaymentError {
                    return SubmitNativePaymentError(
                        PlusPayOffers.PlusPayOffer.PurchaseOption.CREATOR.createFromParcel(parcel),
                        parcel.readString()!!,
                        if (parcel.readInt() == 0) null else PlusPaySubmitResult.Status.valueOf(parcel.readString()!!),
                        parcel.readString(),
                        parcel.readSerializable() as Throwable
                    )
                }

                override fun newArray(size: Int): Array<SubmitNativePaymentError?> = arrayOfNulls(size)
            }
        }
    }

    @Serializable
    @SerialName("com.yandex.plus.pay.internal.feature.native.NativePaymentOperation.WaitForSubscriptionError")
    data class WaitForSubscriptionError(
        val purchaseOption: PlusPayOffers.PlusPayOffer.PurchaseOption,
        val paymentMethodId: String,
        val status: OrderStatus,
        val invoiceId: String?,
        val syncTypes: Set<SyncType>,
        @Contextual
        val error: Throwable,
    ) : NativePaymentOperation {
        /**
         * Same layout as WaitForSubscription, with the serialized error added at the end.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            purchaseOption.writeToParcel(out, flags)
            out.writeString(paymentMethodId)

            out.writeParcelable(status, flags)
            out.writeString(invoiceId)
            out.writeInt(syncTypes.size)
            syncTypes.forEach { syncType ->
                out.writeString(syncType.name)
            }

            out.writeSerializable(error)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<WaitForSubscriptionError> = object : Parcelable.Creator<WaitForSubscriptionError> {
                override fun createFromParcel(parcel: Parcel): WaitForSubscriptionError {
                    val purchaseOption = PlusPayOffers.PlusPayOffer.PurchaseOption.CREATOR.createFromParcel(parcel)
                    val paymentMethodId = parcel.readString()!!
                    val status = parcel.readParcelable<OrderStatus>(
                        WaitForSubscriptionError::class.java.classLoader
                    )!!
                    val invoiceId = parcel.readString()

                    // A negative or corrupt count would break the LinkedHashSet constructor or the
                    // loop below. The count is only valid when it was written by the matching
                    // writeToParcel.
                    val syncTypesSize = parcel.readInt()
                    val syncTypes = LinkedHashSet<SyncType>(syncTypesSize).apply {
                        repeat(syncTypesSize) {
                            val syncTypeName = parcel.readString()!!
                            add(SyncType.valueOf(syncTypeName))
                        }
                    }

                    // The error is read last because it was written last. Reading it earlier would
                    // misalign every read that follows.
                    val error = parcel.readSerializable() as Throwable

                    return WaitForSubscriptionError(
                        purchaseOption,
                        paymentMethodId,
                        status,
                        invoiceId,
                        syncTypes,
                        error
                    )
                }

                override fun newArray(size: Int): Array<WaitForSubscriptionError?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * The outcome carried by the wait operations. It extends Parcelable so those operations can
     * nest it with writeParcelable and readParcelable.
     */
    interface OrderStatus : Parcelable {
        @Serializable
        @SerialName("com.yandex.plus.pay.internal.feature.native.NativePaymentOperation.OrderStatus.Success")
        object Success : OrderStatus {
            override fun writeToParcel(out: Parcel, flags: Int) {
                // Same placeholder scheme as Show3ds: one int is written, and the CREATOR reads it
                // back and discards it.
                out.writeInt(1)
            }

            override fun describeContents(): Int = 0

            @JvmField
            val CREATOR: Parcelable.Creator<Success> = object : Parcelable.Creator<Success> {
                override fun createFromParcel(parcel: Parcel): Success {
                    parcel.readInt()
                    return Success
                }

                override fun newArray(size: Int): Array<Success?> = arrayOfNulls(size)
            }
        }

        @Serializable
        @SerialName("com.yandex.plus.pay.internal.feature.native.NativePaymentOperation.OrderStatus.Error")
        data class Error(
            @Contextual
            val exception: Throwable,
        ) : OrderStatus {
            override fun writeToParcel(out: Parcel, flags: Int) {
                // Only the exception is stored. It goes through Java serialization and is read
                // back with a cast to Throwable.
                out.writeSerializable(exception)
            }

            override fun describeContents(): Int = 0

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<Error> = object : Parcelable.Creator<Error> {
                    override fun createFromParcel(parcel: Parcel): Error {
                        // The cast throws if the stored value is null or not a Throwable.
                        return Error(parcel.readSerializable() as Throwable)
                    }

                    override fun newArray(size: Int): Array<Error?> = arrayOfNulls(size)
                }
            }
        }
    }
}
