/*
 * Pairs a purchase option with a purchase-session UUID and gives the pair Parcelable support and
 * value equality. The option is written inline, then the UUID is written as a Serializable.
 * createFromParcel reads them back in that same order, so the two methods must change together.
 */
package com.yandex.plus.pay.api.config

import android.os.Parcel
import android.os.Parcelable
import com.yandex.plus.pay.api.model.PlusPayOffers
import java.util.UUID

public class PlusPayPaymentParams(
    public val purchaseOption: PlusPayOffers.PlusPayOffer.PurchaseOption,
    public val purchaseSessionId: UUID
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This writes the option's fields directly, with no class-name header, so reading must go
        // through the option's CREATOR instead of readParcelable.
        purchaseOption.writeToParcel(dest, flags)
        dest.writeSerializable(purchaseSessionId)
    }

    override fun toString(): String {
        return "PlusPayPaymentParams(purchaseOption=$purchaseOption, purchaseSessionId=$purchaseSessionId)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlusPayPaymentParams) return false

        if (purchaseOption != other.purchaseOption) return false
        return purchaseSessionId == other.purchaseSessionId
    }

    /**
     * Uses the same two fields that equals compares, so equal params get equal hashes. For option
     * hash h and UUID hash u, the result is 31*h+u, with Int overflow wrapping.
     */
    override fun hashCode(): Int {
        var result = purchaseOption.hashCode()
        result = 31 * result + purchaseSessionId.hashCode()
        return result
    }

    public companion object CREATOR : Parcelable.Creator<PlusPayPaymentParams> {
        override fun createFromParcel(parcel: Parcel): PlusPayPaymentParams {
            // The option must be read before the UUID. If the serializable read is not a UUID, the
            // cast throws ClassCastException.
            return PlusPayPaymentParams(
                purchaseOption = PlusPayOffers.PlusPayOffer.PurchaseOption.CREATOR.createFromParcel(parcel),
                purchaseSessionId = parcel.readSerializable() as UUID
            )
        }

        override fun newArray(size: Int): Array<PlusPayPaymentParams?> {
            return arrayOfNulls(size)
        }
    }
}
