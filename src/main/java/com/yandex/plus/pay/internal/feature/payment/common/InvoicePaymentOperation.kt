/*
 * Defines the payment-trace records for each step of an invoice payment: creating an invoice,
 * starting it, fetching it synced or plain, and checking the user's sync status, each with a
 * success record and an error record. Every record is a data class that can be encoded two ways.
 * One is kotlinx.serialization, where each Throwable field needs a contextual serializer supplied
 * at runtime. The other is Android Parcel, written by hand: each writeToParcel emits fields in a
 * fixed order and the matching CREATOR reads them back in that same order, so any field change
 * must touch both sides together.
 */
package com.yandex.plus.pay.internal.feature.payment.common

import android.os.Parcel
import android.os.Parcelable
import com.yandex.plus.core.data.UserSyncStatus
import com.yandex.plus.core.paytrace.PlusPayOperation
import com.yandex.plus.pay.api.model.PlusPayInvoice
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * Sealed, so every operation kind is declared here and a when over InvoicePaymentOperation can be
 * exhaustive; adding a subtype forces each such when to handle it.
 */
internal sealed interface InvoicePaymentOperation : PlusPayOperation {

    /**
     * Holds the inputs of an invoice creation plus the resulting invoice. CreateInvoiceError
     * carries the same nine leading fields in the same Parcel order, with the failure in place of
     * the invoice.
     */
    @Serializable
    data class CreateInvoice(
        val sessionId: String,
        val tariffId: String?,
        val activeTariffId: String?,
        val optionsIds: List<String>,
        val isSilent: Boolean,
        val paymentMethodId: String?,
        val target: String,
        val origin: String,
        val source: String,
        val invoice: PlusPayInvoice
    ) : InvoicePaymentOperation, Parcelable {
        /**
         * Zero means the Parcel holds no file descriptors, which is true for every record here.
         */
        override fun describeContents(): Int = 0

        /**
         * The Parcel layout is sessionId, tariffId, activeTariffId, optionsIds, isSilent,
         * paymentMethodId, target, origin, source, then the invoice, and createFromParcel must
         * read in exactly this order.
         */
        override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
            out.writeString(sessionId)
            out.writeString(tariffId)
            out.writeString(activeTariffId)
            out.writeStringList(optionsIds)
            // A Boolean is stored as an int, 1 for true and 0 for false; the reader treats any
            // nonzero value as true.
            out.writeInt(if (isSilent) 1 else 0)
            out.writeString(paymentMethodId)
            out.writeString(target)
            out.writeString(origin)
            out.writeString(source)
            // The invoice is written inline with no class marker, so the reader must call
            // PlusPayInvoice.CREATOR directly rather than a generic readParcelable.
            invoice.writeToParcel(out, flags)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<CreateInvoice> {
                override fun createFromParcel(parcel: Parcel) = with(parcel) {
                    // Non-null fields are read with !!, so a Parcel with a null in one of these
                    // slots, or one whose fields are out of order, fails here with a
                    // NullPointerException instead of yielding a half-filled record. Only
                    // tariffId, activeTariffId and paymentMethodId may come back null.
                    CreateInvoice(
                        sessionId = readString()!!,
                        tariffId = readString(),
                        activeTariffId = readString(),
                        optionsIds = createStringArrayList()!!,
                        isSilent = readInt() != 0,
                        paymentMethodId = readString(),
                        target = readString()!!,
                        origin = readString()!!,
                        source = readString()!!,
                        invoice = PlusPayInvoice.CREATOR.createFromParcel(parcel),
                    )
                }

                override fun newArray(size: Int): Array<CreateInvoice?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Failure counterpart of CreateInvoice. The error goes through Java serialization, so the
     * Throwable and everything it references, such as its cause, must be Serializable or
     * writeToParcel throws.
     */
    @Serializable
    data class CreateInvoiceError(
        val sessionId: String,
        val tariffId: String?,
        val activeTariffId: String?,
        val optionsIds: List<String>,
        val isSilent: Boolean,
        val paymentMethodId: String?,
        val target: String,
        val origin: String,
        val source: String,
        @Contextual val error: Throwable
    ) : InvoicePaymentOperation, Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
            out.writeString(sessionId)
            out.writeString(tariffId)
            out.writeString(activeTariffId)
            out.writeStringList(optionsIds)
            out.writeInt(if (isSilent) 1 else 0)
            out.writeString(paymentMethodId)
            out.writeString(target)
            out.writeString(origin)
            out.writeString(source)
            // This stores the Throwable's class and state, so the reading process must be able to
            // load that same exception class.
            out.writeSerializable(error)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<CreateInvoiceError> {
                override fun createFromParcel(parcel: Parcel) = with(parcel) {
                    // readSerializable returns a nullable Serializable; the cast to a non-null
                    // Throwable fails if the slot holds null or a different type.
                    CreateInvoiceError(
                        sessionId = readString()!!,
                        tariffId = readString(),
                        activeTariffId = readString(),
                        optionsIds = createStringArrayList()!!,
                        isSilent = readInt() != 0,
                        paymentMethodId = readString(),
                        target = readString()!!,
                        origin = readString()!!,
                        source = readString()!!,
                        error = readSerializable() as Throwable,
                    )
                }

                override fun newArray(size: Int): Array<CreateInvoiceError?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Holds the start of an already created invoice. Its Parcel layout is invoiceId followed by
     * the invoice's own encoding, with no presence flag because the invoice is non-null.
     */
    @Serializable
    data class StartInvoice(
        val invoiceId: String,
        val invoice: PlusPayInvoice
    ) : InvoicePaymentOperation, Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
            out.writeString(invoiceId)
            invoice.writeToParcel(out, flags)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<StartInvoice> {
                // Reads invoiceId first and then passes the remaining bytes to
                // PlusPayInvoice.CREATOR, in the same order that writeToParcel used.
                override fun createFromParcel(parcel: Parcel) = with(parcel) {
                    StartInvoice(
                        invoiceId = readString()!!,
                        invoice = PlusPayInvoice.CREATOR.createFromParcel(parcel),
                    )
                }

                override fun newArray(size: Int): Array<StartInvoice?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Error records that hold only an id and a Throwable share one two-field layout: the id
     * string, then the serialized error.
     */
    @Serializable
    data class StartInvoiceError(
        val invoiceId: String,
        @Contextual val error: Throwable
    ) : InvoicePaymentOperation, Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
            out.writeString(invoiceId)
            out.writeSerializable(error)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<StartInvoiceError> {
                override fun createFromParcel(parcel: Parcel) = with(parcel) {
                    StartInvoiceError(
                        invoiceId = readString()!!,
                        error = readSerializable() as Throwable,
                    )
                }

                override fun newArray(size: Int): Array<StartInvoiceError?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * The invoice is nullable here, so an int flag comes before it in the Parcel. For example, a
     * null invoice writes invoiceId and then 0 and nothing more; the reader sees 0 and returns
     * invoice = null without calling the invoice reader.
     */
    @Serializable
    data class GetSyncedInvoice(
        val invoiceId: String,
        val invoice: PlusPayInvoice?
    ) : InvoicePaymentOperation, Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
            out.writeString(invoiceId)
            // A leading 0 marks an absent invoice, 1 a present one
            if (invoice == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                invoice.writeToParcel(out, flags)
            }
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<GetSyncedInvoice> {
                override fun createFromParcel(parcel: Parcel) = with(parcel) {
                    // The flag has to be read between invoiceId and the invoice; without that
                    // read, PlusPayInvoice.CREATOR would start on the flag int.
                    GetSyncedInvoice(
                        invoiceId = readString()!!,
                        invoice = if (readInt() == 0) {
                            null
                        } else {
                            PlusPayInvoice.CREATOR.createFromParcel(parcel)
                        },
                    )
                }

                override fun newArray(size: Int): Array<GetSyncedInvoice?> = arrayOfNulls(size)
            }
        }
    }

    @Serializable
    data class GetSyncedInvoiceError(
        val invoiceId: String,
        @Contextual val error: Throwable
    ) : InvoicePaymentOperation, Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
            out.writeString(invoiceId)
            out.writeSerializable(error)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<GetSyncedInvoiceError> {
                override fun createFromParcel(parcel: Parcel) = with(parcel) {
                    GetSyncedInvoiceError(
                        invoiceId = readString()!!,
                        error = readSerializable() as Throwable,
                    )
                }

                override fun newArray(size: Int): Array<GetSyncedInvoiceError?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Same fields and Parcel layout as GetSyncedInvoice, including the flag for a missing invoice;
     * being a separate type lets a when over operations tell the two apart.
     */
    @Serializable
    data class GetInvoice(
        val invoiceId: String,
        val invoice: PlusPayInvoice?
    ) : InvoicePaymentOperation, Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
            out.writeString(invoiceId)
            // A leading 0 marks an absent invoice, 1 a present one
            if (invoice == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                invoice.writeToParcel(out, flags)
            }
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<GetInvoice> {
                override fun createFromParcel(parcel: Parcel) = with(parcel) {
                    GetInvoice(
                        invoiceId = readString()!!,
                        invoice = if (readInt() == 0) {
                            null
                        } else {
                            PlusPayInvoice.CREATOR.createFromParcel(parcel)
                        },
                    )
                }

                override fun newArray(size: Int): Array<GetInvoice?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Error counterpart of GetInvoice, using the same id-then-Throwable layout as the other
     * id-only error records.
     */
    @Serializable
    data class GetInvoiceError(
        val invoiceId: String,
        @Contextual val error: Throwable
    ) : InvoicePaymentOperation, Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
            out.writeString(invoiceId)
            out.writeSerializable(error)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<GetInvoiceError> {
                override fun createFromParcel(parcel: Parcel) = with(parcel) {
                    GetInvoiceError(
                        invoiceId = readString()!!,
                        error = readSerializable() as Throwable,
                    )
                }

                override fun newArray(size: Int): Array<GetInvoiceError?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * The status is sent by its constant name, not its ordinal. Reordering UserSyncStatus
     * constants therefore keeps Parcels readable, but renaming one does not.
     */
    @Serializable
    data class GetUserSyncStatus(
        val status: UserSyncStatus
    ) : InvoicePaymentOperation, Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
            // Only the name string is written. On read, UserSyncStatus.valueOf throws
            // IllegalArgumentException for a name that the reading side does not define.
            out.writeString(status.name)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<GetUserSyncStatus> {
                override fun createFromParcel(parcel: Parcel) = with(parcel) {
                    GetUserSyncStatus(
                        status = UserSyncStatus.valueOf(readString()!!),
                    )
                }

                override fun newArray(size: Int): Array<GetUserSyncStatus?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * The only record without an identifier; its Parcel holds just the serialized Throwable.
     */
    @Serializable
    data class GetUserSyncStatusError(
        @Contextual val error: Throwable
    ) : InvoicePaymentOperation, Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
            out.writeSerializable(error)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<GetUserSyncStatusError> {
                override fun createFromParcel(parcel: Parcel) = with(parcel) {
                    // As in the other error records, a null or non-Throwable value in the Parcel
                    // makes this cast fail.
                    GetUserSyncStatusError(
                        error = readSerializable() as Throwable,
                    )
                }

                override fun newArray(size: Int): Array<GetUserSyncStatusError?> = arrayOfNulls(size)
            }
        }
    }
}
