/*
 * Defines four payment-trace operation records for a Google Play purchase flow: receipt
 * submission, waiting for a subscription, and an error variant of each. Each is a
 * kotlinx-serializable data class that also implements Parcelable by hand, writing its fields in
 * declaration order and reading them back in that same order through its CREATOR. Enums travel as
 * their name strings and are rebuilt with valueOf, and the error variants carry a Throwable
 * through Java serialization. Any constructor field change must be mirrored at the same position
 * in both writeToParcel and createFromParcel of that class.
 */
package com.yandex.plus.pay.internal.feature.inapp.google

import android.os.Parcel
import android.os.Parcelable
import com.yandex.plus.core.paytrace.PlusPayOperation
import com.yandex.plus.pay.api.model.SyncType
import com.yandex.plus.pay.internal.model.PlusPaySubmitResult
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * Common type for these Google Play records so they can be handled as PlusPayOperation values.
 */
interface GooglePlayPaymentOperation : PlusPayOperation {
    @Serializable
    data class SubmitGoogleReceipt(
        val isSubscription: Boolean,
        val acknowledge: Boolean,
        val purchaseToken: String,
        val products: List<String>,
        val origin: String,
        val status: PlusPaySubmitResult.Status,
        val invoiceId: String,
    ) : GooglePlayPaymentOperation, Parcelable {
        /**
         * Returns 0 because no file descriptors are written to the parcel.
         */
        override fun describeContents(): Int = 0
        override fun writeToParcel(out: Parcel, flags: Int) {
            // Booleans are stored as 1 or 0, and the reader treats any non-zero int as true.
            out.writeInt(if (isSubscription) 1 else 0)
            out.writeInt(if (acknowledge) 1 else 0)
            out.writeString(purchaseToken)
            out.writeStringList(products)
            out.writeString(origin)
            // The status enum is stored by name, so on read valueOf throws
            // IllegalArgumentException if the string does not match a constant.
            out.writeString(status.name)
            out.writeString(invoiceId)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<SubmitGoogleReceipt> {
                // Arguments are read in exactly the order writeToParcel wrote them; each !! throws
                // NullPointerException if that slot held null.
                override fun createFromParcel(parcel: Parcel) = SubmitGoogleReceipt(
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readString()!!,
                    parcel.createStringArrayList()!!,
                    parcel.readString()!!,
                    PlusPaySubmitResult.Status.valueOf(parcel.readString()!!),
                    parcel.readString()!!,
                )

                // Required by Parcelable.Creator to build typed arrays; every slot starts as null.
                override fun newArray(size: Int) = arrayOfNulls<SubmitGoogleReceipt>(size)
            }
        }
    }

    /**
     * Carries the same fields as SubmitGoogleReceipt plus the set of sync types.
     */
    @Serializable
    data class WaitForSubscription(
        val isSubscription: Boolean,
        val acknowledge: Boolean,
        val purchaseToken: String,
        val products: List<String>,
        val origin: String,
        val status: PlusPaySubmitResult.Status,
        val invoiceId: String,
        val syncTypes: Set<SyncType>,
    ) : GooglePlayPaymentOperation, Parcelable {
        override fun describeContents(): Int = 0
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(if (isSubscription) 1 else 0)
            out.writeInt(if (acknowledge) 1 else 0)
            out.writeString(purchaseToken)
            out.writeStringList(products)
            out.writeString(origin)
            out.writeString(status.name)
            out.writeString(invoiceId)
            // The set is written as a count followed by each enum name, so a set of two types
            // yields the int 2 and then two strings.
            out.writeInt(syncTypes.size)
            syncTypes.forEach { out.writeString(it.name) }
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<WaitForSubscription> {
                // The sync types are rebuilt by reading the count and then that many names; a
                // count of 0 gives an empty set, and repeated names collapse into one entry.
                override fun createFromParcel(parcel: Parcel) = WaitForSubscription(
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readString()!!,
                    parcel.createStringArrayList()!!,
                    parcel.readString()!!,
                    PlusPaySubmitResult.Status.valueOf(parcel.readString()!!),
                    parcel.readString()!!,
                    List(parcel.readInt()) { SyncType.valueOf(parcel.readString()!!) }.toMutableSet(),
                )

                override fun newArray(size: Int) = arrayOfNulls<WaitForSubscription>(size)
            }
        }
    }

    @Serializable
    data class SubmitGoogleReceiptError(
        val isSubscription: Boolean,
        val acknowledge: Boolean,
        val purchaseToken: String,
        val products: List<String>,
        val origin: String,
        val status: PlusPaySubmitResult.Status?,
        val invoiceId: String?,
        @Contextual val error: Throwable,
    ) : GooglePlayPaymentOperation, Parcelable {
        override fun describeContents(): Int = 0
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(if (isSubscription) 1 else 0)
            out.writeInt(if (acknowledge) 1 else 0)
            out.writeString(purchaseToken)
            out.writeStringList(products)
            out.writeString(origin)
            // A nullable status uses a presence flag: 1 followed by the name, or just 0, and the
            // reader checks this flag before it reads any string.
            status?.let {
                out.writeInt(1)
                out.writeString(it.name)
            } ?: run {
                out.writeInt(0)
            }
            // writeString accepts null, and the reader calls readString without !!, so a null
            // invoiceId survives the round trip.
            out.writeString(invoiceId)
            // Java serialization of the Throwable fails if any object reachable from it cannot be
            // serialized.
            out.writeSerializable(error)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<SubmitGoogleReceiptError> {
                // Reads the status flag first; when it is 0, no name string is consumed, which
                // keeps later fields aligned.
                override fun createFromParcel(parcel: Parcel) = SubmitGoogleReceiptError(
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readString()!!,
                    parcel.createStringArrayList()!!,
                    parcel.readString()!!,
                    if (parcel.readInt() != 0) PlusPaySubmitResult.Status.valueOf(parcel.readString()!!) else null,
                    parcel.readString(),
                    parcel.readSerializable() as Throwable,
                )

                override fun newArray(size: Int) = arrayOfNulls<SubmitGoogleReceiptError>(size)
            }
        }
    }

    /**
     * Keeps status and invoiceId non-null, unlike SubmitGoogleReceiptError, and adds the sync
     * types before the error.
     */
    @Serializable
    data class WaitForSubscriptionError(
        val isSubscription: Boolean,
        val acknowledge: Boolean,
        val purchaseToken: String,
        val products: List<String>,
        val origin: String,
        val status: PlusPaySubmitResult.Status,
        val invoiceId: String,
        val syncTypes: Set<SyncType>,
        @Contextual val error: Throwable,
    ) : GooglePlayPaymentOperation, Parcelable {
        override fun describeContents(): Int = 0
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(if (isSubscription) 1 else 0)
            out.writeInt(if (acknowledge) 1 else 0)
            out.writeString(purchaseToken)
            out.writeStringList(products)
            out.writeString(origin)
            out.writeString(status.name)
            out.writeString(invoiceId)
            // Same count-then-names layout as WaitForSubscription; the error must come after it to
            // match the reader.
            out.writeInt(syncTypes.size)
            syncTypes.forEach { out.writeString(it.name) }
            out.writeSerializable(error)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<WaitForSubscriptionError> {
                // The sync types are read before the Throwable, mirroring the write order; reading
                // them in a different order would misinterpret the bytes.
                override fun createFromParcel(parcel: Parcel) = WaitForSubscriptionError(
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readString()!!,
                    parcel.createStringArrayList()!!,
                    parcel.readString()!!,
                    PlusPaySubmitResult.Status.valueOf(parcel.readString()!!),
                    parcel.readString()!!,
                    List(parcel.readInt()) { SyncType.valueOf(parcel.readString()!!) }.toMutableSet(),
                    parcel.readSerializable() as Throwable,
                )

                override fun newArray(size: Int) = arrayOfNulls<WaitForSubscriptionError>(size)
            }
        }
    }
}
