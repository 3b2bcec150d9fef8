/*
 * Models the stages of an operator subscription flow (start, commit and wait) and a failure record
 * for each, as immutable values that can be written to an Android Parcel and rebuilt from one.
 * Every record carries a subscription status and optional invoice and transaction IDs, and the
 * error records also carry a Throwable. Each writeToParcel writes fields in a fixed order, and the
 * matching CREATOR reads them back in that same order. The status travels as its enum name and is
 * restored with valueOf. The start and commit error records put a 0/1 presence flag before their
 * nullable status, while the wait error record has a non-null status and writes no flag.
 */
package com.yandex.plus.pay.internal.feature.operator

import android.os.Parcel
import android.os.Parcelable
import com.yandex.plus.core.paytrace.PlusPayOperation
import com.yandex.plus.pay.internal.model.PlusPayOperatorSubscribeInfo
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * Being sealed, every operation type is declared here, so a when over OperatorPaymentOperation can
 * be exhaustive; each subtype supplies both the parcel methods and its own CREATOR.
 */
public sealed interface OperatorPaymentOperation : PlusPayOperation {

    @Serializable
    public data class StartOperatorSubscribe(
        val status: PlusPayOperatorSubscribeInfo.OperatorSubscribeStatus,
        val invoiceId: String?,
        val transactionId: String?
    ) : OperatorPaymentOperation {
        /**
         * Returning 0 declares that no file descriptors are among the written fields.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Writes status, invoiceId, transactionId in that order; createFromParcel reads the same
         * order, and reordering only one side would hand values to the wrong fields.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The enum is stored by name, so valueOf on the reading side throws
            // IllegalArgumentException for a name that no constant has.
            parcel.writeString(status.name)
            // writeString accepts null and readString returns it as null, so the nullable IDs need
            // no presence flag.
            parcel.writeString(invoiceId)
            parcel.writeString(transactionId)
        }

        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<StartOperatorSubscribe> =
                object : Parcelable.Creator<StartOperatorSubscribe> {
                    // status was written from a non-null enum, so for parcels produced by
                    // writeToParcel the !! never sees null.
                    override fun createFromParcel(parcel: Parcel): StartOperatorSubscribe {
                        return StartOperatorSubscribe(
                            status = PlusPayOperatorSubscribeInfo.OperatorSubscribeStatus.valueOf(
                                parcel.readString()!!
                            ),
                            invoiceId = parcel.readString(),
                            transactionId = parcel.readString(),
                        )
                    }

                    // Supports unparcelling arrays of this type; slots start null and are filled
                    // by the caller.
                    override fun newArray(size: Int): Array<StartOperatorSubscribe?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }

    @Serializable
    public data class StartOperatorSubscribeError(
        val status: PlusPayOperatorSubscribeInfo.OperatorSubscribeStatus?,
        val invoiceId: String?,
        val transactionId: String?,
        @Contextual val error: Throwable
    ) : OperatorPaymentOperation {

        override fun describeContents(): Int {
            return 0
        }

        /**
         * For status null the parcel holds 0, invoiceId, transactionId, error; for a present
         * status it holds 1, the status name, invoiceId, transactionId, error.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (status == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeString(status.name)
            }
            parcel.writeString(invoiceId)
            parcel.writeString(transactionId)
            // Uses Java serialization for the Throwable, so the exception and everything it
            // references must be serializable or the write fails.
            parcel.writeSerializable(error)
        }

        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<StartOperatorSubscribeError> =
                object : Parcelable.Creator<StartOperatorSubscribeError> {
                    override fun createFromParcel(parcel: Parcel): StartOperatorSubscribeError {
                        return StartOperatorSubscribeError(
                            status = if (parcel.readInt() == 0) {
                                null
                            } else {
                                PlusPayOperatorSubscribeInfo.OperatorSubscribeStatus.valueOf(
                                    parcel.readString()!!
                                )
                            },
                            invoiceId = parcel.readString(),
                            transactionId = parcel.readString(),
                            error = parcel.readSerializable() as Throwable
                        )
                    }

                    override fun newArray(size: Int): Array<StartOperatorSubscribeError?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }

    /**
     * Parcel layout is identical to StartOperatorSubscribe: status name, then the two nullable
     * IDs.
     */
    @Serializable
    public data class CommitOperatorSubscribe(
        val status: PlusPayOperatorSubscribeInfo.OperatorSubscribeStatus,
        val invoiceId: String?,
        val transactionId: String?
    ) : OperatorPaymentOperation {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Must stay in step with createFromParcel below, which reads status, invoiceId,
         * transactionId.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(status.name)
            parcel.writeString(invoiceId)
            parcel.writeString(transactionId)
        }

        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<CommitOperatorSubscribe> =
                object : Parcelable.Creator<CommitOperatorSubscribe> {
                    override fun createFromParcel(parcel: Parcel): CommitOperatorSubscribe {
                        return CommitOperatorSubscribe(
                            status = PlusPayOperatorSubscribeInfo.OperatorSubscribeStatus.valueOf(
                                parcel.readString()!!
                            ),
                            invoiceId = parcel.readString(),
                            transactionId = parcel.readString(),
                        )
                    }

                    override fun newArray(size: Int): Array<CommitOperatorSubscribe?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }

    /**
     * Parcel layout matches StartOperatorSubscribeError, including the 0/1 flag ahead of the
     * nullable status.
     */
    @Serializable
    public data class CommitOperatorSubscribeError(
        val status: PlusPayOperatorSubscribeInfo.OperatorSubscribeStatus?,
        val invoiceId: String?,
        val transactionId: String?,
        @Contextual val error: Throwable
    ) : OperatorPaymentOperation {

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The flag is written even when status is null so the reader always knows whether a status
         * string follows.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (status == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeString(status.name)
            }
            parcel.writeString(invoiceId)
            parcel.writeString(transactionId)
            parcel.writeSerializable(error)
        }

        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<CommitOperatorSubscribeError> =
                object : Parcelable.Creator<CommitOperatorSubscribeError> {
                    override fun createFromParcel(parcel: Parcel): CommitOperatorSubscribeError {
                        return CommitOperatorSubscribeError(
                            status = if (parcel.readInt() == 0) {
                                null
                            } else {
                                PlusPayOperatorSubscribeInfo.OperatorSubscribeStatus.valueOf(
                                    parcel.readString()!!
                                )
                            },
                            invoiceId = parcel.readString(),
                            transactionId = parcel.readString(),
                            error = parcel.readSerializable() as Throwable
                        )
                    }

                    override fun newArray(size: Int): Array<CommitOperatorSubscribeError?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }

    /**
     * Parcel layout is the same three fields as the other non-error records, with status never
     * null.
     */
    @Serializable
    public data class WaitForSubscription(
        val status: PlusPayOperatorSubscribeInfo.OperatorSubscribeStatus,
        val invoiceId: String?,
        val transactionId: String?
    ) : OperatorPaymentOperation {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(status.name)
            parcel.writeString(invoiceId)
            parcel.writeString(transactionId)
        }

        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<WaitForSubscription> =
                object : Parcelable.Creator<WaitForSubscription> {
                    override fun createFromParcel(parcel: Parcel): WaitForSubscription {
                        return WaitForSubscription(
                            status = PlusPayOperatorSubscribeInfo.OperatorSubscribeStatus.valueOf(
                                parcel.readString()!!
                            ),
                            invoiceId = parcel.readString(),
                            transactionId = parcel.readString(),
                        )
                    }

                    override fun newArray(size: Int): Array<WaitForSubscription?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }

    /**
     * Unlike the other two error records, status here is non-null, so its parcel has no presence
     * flag and the layouts are not interchangeable.
     */
    @Serializable
    public data class WaitForSubscriptionError(
        val status: PlusPayOperatorSubscribeInfo.OperatorSubscribeStatus,
        val invoiceId: String?,
        val transactionId: String?,
        @Contextual val error: Throwable
    ) : OperatorPaymentOperation {

        override fun describeContents(): Int {
            return 0
        }

        /**
         * No flag precedes status; the reader calls valueOf on the first string directly.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(status.name)
            parcel.writeString(invoiceId)
            parcel.writeString(transactionId)
            parcel.writeSerializable(error)
        }

        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<WaitForSubscriptionError> =
                object : Parcelable.Creator<WaitForSubscriptionError> {
                    // Reads status, invoiceId, transactionId and error in the order writeToParcel
                    // wrote them.
                    override fun createFromParcel(parcel: Parcel): WaitForSubscriptionError {
                        return WaitForSubscriptionError(
                            status = PlusPayOperatorSubscribeInfo.OperatorSubscribeStatus.valueOf(
                                parcel.readString()!!
                            ),
                            invoiceId = parcel.readString(),
                            transactionId = parcel.readString(),
                            error = parcel.readSerializable() as Throwable
                        )
                    }

                    // Same array factory as the other records, returning an array of nulls of the
                    // requested size.
                    override fun newArray(size: Int): Array<WaitForSubscriptionError?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }
}
