/*
 * Defines a closed set of payment states. Each state is an immutable data class that carries the
 * payment type and parameters plus any data of its own. Every subclass serializes itself by hand:
 * writeToParcel writes its fields in a fixed order, and its companion CREATOR reads them back in
 * that same order, so the two must always change together. Fields declared non-null are restored
 * with !!, so a null in such a slot makes createFromParcel throw, while nullable fields are read
 * as they are. Because each subclass has its own CREATOR, a value typed as the sealed parent can
 * be parcelled, and the Parcel machinery picks the concrete class's creator when reading.
 */
package com.yandex.plus.pay.ui.core.api.feature.payment.option

import android.os.Parcel
import android.os.Parcelable
import com.yandex.plus.pay.api.config.PlusPayPaymentParams
import com.yandex.plus.pay.api.model.PlusPayOffers
import com.yandex.plus.pay.api.model.PlusPaySubscriptionUpsale
import com.yandex.plus.pay.ui.api.feature.payment.PlusPayErrorReason
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayLoadingType
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayPaymentType

public sealed class PlusPayPaymentState : Parcelable {

    /**
     * Every state exposes these, so callers can read the type and params without matching on the
     * subclass. They are nullable here because Loading, SelectCard and Cancelled may lack one or
     * both, while the other subclasses narrow them to non-null types.
     */
    public abstract val paymentType: PlusPayPaymentType?
    public abstract val paymentParams: PlusPayPaymentParams?

    public data class Loading(
        public override val paymentType: PlusPayPaymentType?,
        public override val paymentParams: PlusPayPaymentParams?,
        public val loadingType: PlusPayLoadingType,
    ) : PlusPayPaymentState() {

        // Returns 0, declaring no special contents such as file descriptors; each subclass below
        // does the same.
        override fun describeContents(): Int {
            return 0
        }

        // Writes paymentType, paymentParams and loadingType in that order. writeParcelable accepts
        // null, so the two nullable fields still take a slot and the reader can stay positional.
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeParcelable(paymentType, flags)
            out.writeParcelable(paymentParams, flags)
            out.writeParcelable(loadingType, flags)
        }

        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<Loading> = object : Parcelable.Creator<Loading> {
                // Reads the three values in write order, using this class's class loader to
                // resolve their concrete classes. Only loadingType is forced with !!, matching its
                // non-null constructor type; for example, a parcel with null type and params still
                // yields Loading(null, null, loadingType).
                override fun createFromParcel(parcel: Parcel): Loading {
                    return Loading(
                        paymentType = parcel.readParcelable(Loading::class.java.classLoader),
                        paymentParams = parcel.readParcelable(Loading::class.java.classLoader),
                        loadingType = parcel.readParcelable(Loading::class.java.classLoader)!!,
                    )
                }

                // Required by Parcelable.Creator; returns a typed array of the given size with
                // every slot null, so size 3 gives [null, null, null].
                override fun newArray(size: Int): Array<Loading?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * State with parameters but no payment type. paymentType is a getter that always returns null
     * rather than a stored field, so it takes no constructor argument, is not parcelled, and plays
     * no part in data class equality.
     */
    public data class SelectCard(
        public override val paymentParams: PlusPayPaymentParams,
    ) : PlusPayPaymentState() {
        /* Card selection has no payment type yet */
        public override val paymentType: PlusPayPaymentType?
            get() = null

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Only paymentParams goes into the parcel; paymentType needs no slot because its getter
         * also returns null on the restored object.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeParcelable(paymentParams, flags)
        }

        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<SelectCard> = object : Parcelable.Creator<SelectCard> {
                // paymentParams is non-null in the constructor, so !! throws if the parcel held
                // null in its slot.
                override fun createFromParcel(parcel: Parcel): SelectCard {
                    return SelectCard(
                        paymentParams = parcel.readParcelable(SelectCard::class.java.classLoader)!!,
                    )
                }

                override fun newArray(size: Int): Array<SelectCard?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * State that holds a redirectUrl alongside a non-null type and params; all three are required
     * when it is rebuilt from a parcel.
     */
    public data class PaymentConfirmation(
        public override val paymentType: PlusPayPaymentType,
        public override val paymentParams: PlusPayPaymentParams,
        public val redirectUrl: String,
    ) : PlusPayPaymentState() {

        override fun describeContents(): Int {
            return 0
        }

        /**
         * redirectUrl goes in as a plain string after the two parcelables, so the reader must call
         * readString third.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeParcelable(paymentType, flags)
            out.writeParcelable(paymentParams, flags)
            out.writeString(redirectUrl)
        }

        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<PaymentConfirmation> =
                object : Parcelable.Creator<PaymentConfirmation> {
                    // Reads type, params, then the string. readString returns a nullable value, so
                    // !! turns a null string into an exception instead of producing a state
                    // without a URL.
                    override fun createFromParcel(parcel: Parcel): PaymentConfirmation {
                        return PaymentConfirmation(
                            paymentType = parcel.readParcelable(PaymentConfirmation::class.java.classLoader)!!,
                            paymentParams = parcel.readParcelable(PaymentConfirmation::class.java.classLoader)!!,
                            redirectUrl = parcel.readString()!!,
                        )
                    }

                    override fun newArray(size: Int): Array<PaymentConfirmation?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }

    /**
     * State that carries just a non-null type and params, parcelled as two values in that order.
     */
    public data class Success(
        public override val paymentType: PlusPayPaymentType,
        public override val paymentParams: PlusPayPaymentParams,
    ) : PlusPayPaymentState() {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeParcelable(paymentType, flags)
            out.writeParcelable(paymentParams, flags)
        }

        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<Success> = object : Parcelable.Creator<Success> {
                override fun createFromParcel(parcel: Parcel): Success {
                    return Success(
                        paymentType = parcel.readParcelable(Success::class.java.classLoader)!!,
                        paymentParams = parcel.readParcelable(Success::class.java.classLoader)!!,
                    )
                }

                override fun newArray(size: Int): Array<Success?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * State that carries an upsale and one of its purchase options in addition to type and params.
     * It has exactly the same fields and parcel layout as UpsalePayment, so only the concrete
     * class recorded for the parcelled value tells the two apart.
     */
    public data class UpsaleSuggestion(
        public override val paymentType: PlusPayPaymentType,
        public override val paymentParams: PlusPayPaymentParams,
        public val upsale: PlusPaySubscriptionUpsale,
        public val upsaleOption: PlusPayOffers.PlusPayOffer.PurchaseOption,
    ) : PlusPayPaymentState() {

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Four values in a fixed order: paymentType, paymentParams, upsale, upsaleOption.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeParcelable(paymentType, flags)
            out.writeParcelable(paymentParams, flags)
            out.writeParcelable(upsale, flags)
            out.writeParcelable(upsaleOption, flags)
        }

        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<UpsaleSuggestion> = object : Parcelable.Creator<UpsaleSuggestion> {
                // All four slots are forced with !!, so a null anywhere aborts the read with a
                // NullPointerException rather than producing a partial state.
                override fun createFromParcel(parcel: Parcel): UpsaleSuggestion {
                    return UpsaleSuggestion(
                        paymentType = parcel.readParcelable(
                            UpsaleSuggestion::class.java.classLoader
                        )!!,
                        paymentParams = parcel.readParcelable(
                            UpsaleSuggestion::class.java.classLoader
                        )!!,
                        upsale = parcel.readParcelable(UpsaleSuggestion::class.java.classLoader)!!,
                        upsaleOption = parcel.readParcelable(UpsaleSuggestion::class.java.classLoader)!!,
                    )
                }

                override fun newArray(size: Int): Array<UpsaleSuggestion?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Has the same four fields as UpsaleSuggestion but is a separate class, so a when over the
     * sealed type can treat the two states differently.
     */
    public data class UpsalePayment(
        public override val paymentType: PlusPayPaymentType,
        public override val paymentParams: PlusPayPaymentParams,
        public val upsale: PlusPaySubscriptionUpsale,
        public val upsaleOption: PlusPayOffers.PlusPayOffer.PurchaseOption,
    ) : PlusPayPaymentState() {

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Layout matches UpsaleSuggestion.writeToParcel field for field; keep the two in step if
         * either changes.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeParcelable(paymentType, flags)
            out.writeParcelable(paymentParams, flags)
            out.writeParcelable(upsale, flags)
            out.writeParcelable(upsaleOption, flags)
        }

        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<UpsalePayment> = object : Parcelable.Creator<UpsalePayment> {
                // As in UpsaleSuggestion's creator, every field is required and read in write
                // order.
                override fun createFromParcel(parcel: Parcel): UpsalePayment {
                    return UpsalePayment(
                        paymentType = parcel.readParcelable(
                            UpsalePayment::class.java.classLoader
                        )!!,
                        paymentParams = parcel.readParcelable(
                            UpsalePayment::class.java.classLoader
                        )!!,
                        upsale = parcel.readParcelable(UpsalePayment::class.java.classLoader)!!,
                        upsaleOption = parcel.readParcelable(
                            UpsalePayment::class.java.classLoader
                        )!!,
                    )
                }

                override fun newArray(size: Int): Array<UpsalePayment?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Error requires an errorReason, unlike Finished, where it is optional.
     */
    public data class Error(
        public override val paymentType: PlusPayPaymentType,
        public override val paymentParams: PlusPayPaymentParams,
        public val errorReason: PlusPayErrorReason,
    ) : PlusPayPaymentState() {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * errorReason is written last, so it is read last, after type and params.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeParcelable(paymentType, flags)
            out.writeParcelable(paymentParams, flags)
            out.writeParcelable(errorReason, flags)
        }

        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<Error> = object : Parcelable.Creator<Error> {
                override fun createFromParcel(parcel: Parcel): Error {
                    return Error(
                        paymentType = parcel.readParcelable(Error::class.java.classLoader)!!,
                        paymentParams = parcel.readParcelable(Error::class.java.classLoader)!!,
                        errorReason = parcel.readParcelable(Error::class.java.classLoader)!!,
                    )
                }

                override fun newArray(size: Int): Array<Error?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Finished may carry a null errorReason, but its type and params are still required.
     */
    public data class Finished(
        public override val paymentType: PlusPayPaymentType,
        public override val paymentParams: PlusPayPaymentParams,
        public val errorReason: PlusPayErrorReason?,
    ) : PlusPayPaymentState() {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * writeParcelable records a null marker when errorReason is null, so its slot exists in
         * either case.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeParcelable(paymentType, flags)
            out.writeParcelable(paymentParams, flags)
            out.writeParcelable(errorReason, flags)
        }

        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<Finished> = object : Parcelable.Creator<Finished> {
                // errorReason is the only field read without !!, so a null written by
                // writeToParcel round-trips to null instead of throwing.
                override fun createFromParcel(parcel: Parcel): Finished {
                    return Finished(
                        paymentType = parcel.readParcelable(Finished::class.java.classLoader)!!,
                        paymentParams = parcel.readParcelable(Finished::class.java.classLoader)!!,
                        errorReason = parcel.readParcelable(
                            Finished::class.java.classLoader
                        ),
                    )
                }

                override fun newArray(size: Int): Array<Finished?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Cancelled allows both type and params to be null, so it can be built whether or not either
     * is known; its creator reads them without !!.
     */
    public data class Cancelled(
        public override val paymentType: PlusPayPaymentType?,
        public override val paymentParams: PlusPayPaymentParams?,
    ) : PlusPayPaymentState() {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Two slots, each possibly a null marker. Cancelled(null, null) round-trips to a
         * Cancelled(null, null) that is equal to it, since data class equality compares both
         * fields.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeParcelable(paymentType, flags)
            out.writeParcelable(paymentParams, flags)
        }

        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<Cancelled> = object : Parcelable.Creator<Cancelled> {
                override fun createFromParcel(parcel: Parcel): Cancelled {
                    return Cancelled(
                        paymentType = parcel.readParcelable(Cancelled::class.java.classLoader),
                        paymentParams = parcel.readParcelable(Cancelled::class.java.classLoader),
                    )
                }

                override fun newArray(size: Int): Array<Cancelled?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
