/*
 * Describes one payable option, either a card or a fixed SBP entry built by the factory, and
 * flattens it into an Android Parcel. writeToParcel writes the id, account, system, bank name and
 * family info, then a presence marker and the partner fields. CREATOR reads these in exactly the
 * same order, so both sides must change together.
 */
package com.yandex.payment.sdk.model.data

import android.os.Parcel
import android.os.Parcelable
import com.yandex.payment.sdk.core.data.BankName
import com.yandex.payment.sdk.core.data.FamilyInfo

/**
 * Single payment option.
 */
data class PaymentOption(
    /**
     * Option ID
     */
    val id: String,

    /**
     * Card account
     */
    val account: String,

    /**
     * Card payment system
     */
    val system: String,

    /**
     * Card bank name
     */
    val bankName: BankName,

    /**
     * Additional information about card family
     */
    val familyInfo: FamilyInfo?,

    /**
     * Information about the partner of the option
     */
    val partnerInfo: PartnerInfo?
) : Parcelable {

    /**
     * @suppress
     */
    class PaymentOptionFactory {
        /**
         * Both factory options have a blank account and system, an unknown bank, and no family or
         * partner info; they differ only in their fixed id.
         */
        fun newSbpTokenOption(): PaymentOption =
            PaymentOption(
                id = "NEW_SBP_TOKEN_ID",
                account = "",
                system = "",
                bankName = BankName.UnknownBank,
                familyInfo = null,
                partnerInfo = null,
            )

        fun sbpOption(): PaymentOption =
            PaymentOption(
                id = "SBP_ID",
                account = "",
                system = "",
                bankName = BankName.UnknownBank,
                familyInfo = null,
                partnerInfo = null
            )
    }

    /**
     * @suppress
     */
    override fun describeContents(): Int = 0

    /**
     * @suppress
     */
    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeString(id)
        writeString(account)
        writeString(system)
        // The bank is written by its enum constant name and restored on read with
        // BankName.valueOf.
        writeString(bankName.name)
        writeParcelable(familyInfo, flags)
        // Partner info is written inline rather than with writeParcelable, so a 0 or 1 int marks
        // whether its two fields follow.
        if (partnerInfo == null) {
            writeInt(0)
        } else {
            writeInt(1)
            partnerInfo.writeToParcel(out, flags)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<PaymentOption> = object : Parcelable.Creator<PaymentOption> {
            // Strings are read with non-null assertions, which match the non-null fields written
            // above.
            override fun createFromParcel(parcel: Parcel): PaymentOption = PaymentOption(
                id = parcel.readString()!!,
                account = parcel.readString()!!,
                system = parcel.readString()!!,
                bankName = BankName.valueOf(parcel.readString()!!),
                familyInfo = parcel.readParcelable(PaymentOption::class.java.classLoader),
                partnerInfo = if (parcel.readInt() == 0) null else PartnerInfo.CREATOR.createFromParcel(parcel)
            )

            override fun newArray(size: Int): Array<PaymentOption?> = Array(size) { null }
        }

        @JvmField
        val factory = PaymentOptionFactory()
    }
}
